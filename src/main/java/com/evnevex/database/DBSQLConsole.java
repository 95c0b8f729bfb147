package com.evnevex.database;

import com.evnevex.base.RMMath;
import com.evnevex.base.RMStringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * A text field component that works like a sql console for processing database SQL commands.
 */
public class DBSQLConsole extends JTextArea {
    
    // The DBDatabase
    DBDatabase _database;

    // Location in consoles text
    int _inputLocation;

    // Command history and current history index
    List <String>  _commandHistory = new ArrayList(); int _commandHistoryIndex;
    
/**
 * Creates a new DBSQLConsole.
 */
public DBSQLConsole()
{
    // Remap enter key
    InputMap imap = getInputMap();
    // Rebinds the action the default input map gives to Enter, so Enter runs the command instead
    // of inserting a newline.
    KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    Object key = imap.get(enter);
    getActionMap().put(key, new AbstractAction("EnterAction") { public void actionPerformed(ActionEvent e) { processEnterAction(); }});
    
    // Remap up key
    KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    // Up and Down recall command history instead of moving the caret between lines.
    Object upKey = imap.get(up);
    getActionMap().put(upKey, new AbstractAction("UpAction") { public void actionPerformed(ActionEvent e) { setCommandHistoryPrevious(); }});
    
    // Remap down key
    KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    Object downKey = imap.get(down);
    getActionMap().put(downKey, new AbstractAction("DownAction") { public void actionPerformed(ActionEvent e) { setCommandHistoryNext(); }});
    
    // Add listeners to not allow caret outside input text
    addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e)
    
    {
        // If selection is outside input text, reset selection
        if (getSelectionStart()<_inputLocation) {
            // On any key press with the selection starting before the input location, the caret
            // moves to the end, so typing lands only in the current command.
            setSelectionStart(getText().length());
            setSelectionEnd(getText().length());
        }
    }});
            
    // Add "sql>" prompt
    append("sql> ");
}
    
/**
 * Returns the database.
 */
public DBDatabase getDatabase()  { return _database; }

/**
 * Sets the database.
 */
public void setDatabase(DBDatabase aDatabase)  { _database = aDatabase; }

/**
 * Called when enter key is pressed.
 */
public void processEnterAction()
{
    // Get current command text
    String command = getText().substring(_inputLocation).trim();
    
    // Execute command
    String results = executeCommand(command);
 
    // Write results and restore prompt
    append("\n" + results + "\nsql> ");
}

/**
 * Append a String to the end of this text component. Reset inputLocation.
 */
public void append(String aString)
{
    // Every append moves the input location to the end, so all earlier text, including the prompt
    // and prior output, counts as history. Since processEnterAction appends "sql> " last, the
    // location sits right after the prompt.
    setText(getText() + aString);
    _inputLocation = getText().length();
}

/**
 * Sets the text.
 */
public void setText(String t)
{
    super.setText(t);
}

/**
 * Executes a command line, returning result.
 */
public String executeCommand(String aCommand)
{
    // Create stringbuffer for response
    StringBuffer sb = new StringBuffer();
    
    // Clean up input command
    aCommand = RMStringUtils.delete(aCommand, ";").trim();

    // If "show tables" command, just list tables
    if (aCommand.equalsIgnoreCase("show tables")) {
        // Built-in commands match case-insensitively after semicolons are removed, e.g. "SHOW
        // TABLES;". They return here, before the history is updated.
        for (DBTable t : getDatabase().getTables())
            sb.append(t.getName()).append("\n");
        return sb.toString();
    }

    // If "show databases" command, just list databases
    if (aCommand.equalsIgnoreCase("show databases")) {
        for (DBDatabase db : getDatabase().getServer().getDatabases())
            sb.append(db.getName()).append("\n");
        return sb.toString();
    }

    // If DDL statement, refresh database first
    if (RMStringUtils.startsWithIC(aCommand, "drop") ||
        RMStringUtils.startsWithIC(aCommand, "create"))
        getDatabase().refresh();
    
    // Catch exceptions and append
    try {

        // Get connection and statement
        Connection c = getDatabase().getServer().getConnection();
        // execute may yield either a ResultSet or an update count; getResultSet below tells them
        // apart.
        Statement s = c.createStatement();
        
        // Execute command
        s.execute(aCommand);
            
        // If executed command was update, report rows changed
        ResultSet rset = s.getResultSet();
        // A null ResultSet means the statement produced an update count. This return also happens
        // before the history is updated.
        if (rset==null)
            try { return s.getUpdateCount() + " rows affected"; } finally { s.close(); }
            
        // Get columns of query
        ResultSetMetaData md = rset.getMetaData();
        int colCount = md.getColumnCount();
        
        // Iterate over columns of query and append column names to text area followed by newline
        for (int i=1; i<=colCount; i++) {
            String colLabel = null;
            // The column label (alias) is preferred over the name; if metadata throws, that column
            // is left out.
            try { colLabel = md.getColumnLabel(i); if (colLabel==null) colLabel = md.getColumnName(i); }
            catch(Exception e) { }
            if (colLabel!=null)
                sb.append(colLabel).append("\t");
        }
        sb.append("\n\n");
    
        // Iterate over results and append results to text area followed by newline
        while (rset.next()) {
        
            // Iterate over columns appending values
            for (int i=1; i<=colCount; i++) {
            
                // Get column key
                String colLabel = null;
                try { colLabel = md.getColumnLabel(i); if (colLabel==null) colLabel = md.getColumnName(i); }
                catch(Exception e) { }
                
                // Get column value
                Object colVal = rset.getObject(i);
                
                // Convert blobs to byte arrays
                if (colVal instanceof Blob) {
                    // Blob positions are 1-based, so the whole blob is read from position 1. A
                    // single-column result shows the bytes as ISO Latin text; with more columns
                    // the byte array itself is appended.
                    colVal = ((Blob)colVal).getBytes(1, (int)((Blob)colVal).length());
                    if (colCount==1)
                        colVal = RMStringUtils.getISOLatinString((byte[])colVal);
                }
                
                // Append column value
                if (colLabel!=null && colVal!=null)
                    sb.append(colVal).append("\t");
            }
            
            sb.append('\n');
        }
        
        // Close ResultSet and statement
        rset.close(); s.close();
    }
    
    // Catch exception and append message to text area
    catch (Exception e) { sb.append(e); }

    // Failed commands are recorded as well. Setting the index to the size makes the first Up
    // recall the latest command.
    _commandHistory.add(aCommand);
    _commandHistoryIndex = _commandHistory.size();
    
    // Return result
    return sb.toString();
}

/**
 * Replaces the input text with the previous command in history.
 */
public void setCommandHistoryPrevious()
{
    // The index ranges from 0 to size, and size stands for an empty input line. With 3 commands at
    // index 3, Up gives index 2, the latest; at 0 it stays on the oldest.
    _commandHistoryIndex = RMMath.clamp(_commandHistoryIndex-1, 0, _commandHistory.size());
    String command = _commandHistoryIndex<_commandHistory.size()? _commandHistory.get(_commandHistoryIndex) : "";
    // Only the text after the input location is replaced; the prompt and output stay.
    setText(getText().substring(0, _inputLocation) + command);
}

/**
 * Replaces the input text with the next command in history.
 */
public void setCommandHistoryNext()
{
    // Moving Down past the newest command reaches size, which clears the input.
    _commandHistoryIndex = RMMath.clamp(_commandHistoryIndex+1, 0, _commandHistory.size());
    String command = _commandHistoryIndex<_commandHistory.size()? _commandHistory.get(_commandHistoryIndex) : "";
    setText(getText().substring(0, _inputLocation) + command);
}

}
