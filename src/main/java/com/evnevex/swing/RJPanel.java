package com.evnevex.swing;

import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.swing.helpers.JComponentHpr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A Ribs UI panel: looks up its widgets by name, holds the binders of its owner, and shows itself in a window with
 * a menu bar. Children keep absolute bounds; an enabled autosizing layout (getLayoutRB) moves and resizes them as
 * the panel resizes.
 */
public class RJPanel extends JPanel {

    // The binders
    List<RMBinder>      _binders = new ArrayList();
    
    // The window menu bar
    JMenuBar            _menuBar;
    
    // The window created to show this panel
    Window              _window;
    
    // The data source
    RMDataSource        _dataSource;

    /**
     * Creates a new panel with the autosizing layout (not enabled, so children keep their bounds).
     */
    public RJPanel()  { super(null); setLayout(new LayoutRB()); }

    /**
     * Creates a new panel with the given layout.
     */
    public RJPanel(LayoutManager aLayout)  { super(aLayout); }

    /**
     * Sets the owner that gets the actions of this panel's widgets.
     */
    public void setOwner(Object anOwner)  { Ribs.getHelper(this).setOwner(this, anOwner); }

    /**
     * Sets the data source.
     */
    public void setDataSource(RMDataSource aDataSource)  { _dataSource = aDataSource; }

    /**
     * Adds a binder, connects the widget bindings that name it and refreshes it.
     */
    public void addBinder(RMBinder aBinder)
    {
        _binders.add(aBinder);
        for(JComponent widget : getAllComponents()) { JComponentHpr helper = Ribs.getHelper(widget);
            for(int i=0, iMax=helper.getBindingCount(widget); i<iMax; i++) { RMBinding binding = helper.getBinding(widget, i);
                if(binding.getBinder()==null && RMUtils.equals(binding.getBinderName(), aBinder.getName()))
                    aBinder.addBinding(binding); }
        }
        aBinder.refresh();
    }

    /**
     * Returns the binder of the given name, or null.
     */
    public RMBinder getBinder(String aName)
    {
        for(RMBinder binder : _binders) { RMBinder b = binder.getBinder(aName); if(b!=null) return b; }
        return null;
    }

    /**
     * Refreshes the binders.
     */
    void refreshBinders()  { for(RMBinder binder : _binders) binder.refresh(); }

    /**
     * Returns the widget of the given name (menu items included), or null.
     */
    public JComponent get(String aName)
    {
        for(JComponent widget : getAllComponents()) if(aName.equals(widget.getName())) return widget;
        return null;
    }

    /**
     * Returns the widget of the given name if it is of the given class, or null.
     */
    public <T> T get(String aName, Class<T> aClass)
    {
        JComponent widget = get(aName);
        return aClass.isInstance(widget)? aClass.cast(widget) : null;
    }

    /** Returns the widget of the given name, or null. */
    public JComponent getComponent(String aName)  { return get(aName); }

    /** Returns the panel of the given name. */
    public RJPanel getPanel(String aName)  { return get(aName, RJPanel.class); }

    /** Returns the button of the given name. */
    public AbstractButton getButton(String aName)  { return get(aName, AbstractButton.class); }

    /** Returns the combo box of the given name. */
    public JComboBox getComboBox(String aName)  { return get(aName, JComboBox.class); }

    /** Returns the table of the given name. */
    public JTable getTable(String aName)  { return get(aName, JTable.class); }

    /** Returns the list of the given name. */
    public JList getList(String aName)  { return get(aName, JList.class); }

    /** Returns the text field of the given name. */
    public JTextField getTextField(String aName)  { return get(aName, JTextField.class); }

    /** Returns the tabbed pane of the given name. */
    public JTabbedPane getTabbedPane(String aName)  { return get(aName, JTabbedPane.class); }

    /** Returns the progress bar of the given name. */
    public JProgressBar getProgressBar(String aName)  { return get(aName, JProgressBar.class); }

    /**
     * Returns this panel, its window menu bar and their widgets, but not the widgets of a panel of another owner.
     */
    List<JComponent> getAllComponents()
    {
        List<JComponent> list = new ArrayList();
        addAll(this, list, Ribs.getHelper(this).getOwner(this));
        if(_menuBar!=null) addAll(_menuBar, list, null);
        return list;
    }

    /**
     * Adds the given widget and its descendants (through their helpers) to the list.
     */
    private void addAll(JComponent aWidget, List<JComponent> aList, Object anOwner)
    {
        if(aWidget!=this && aWidget instanceof RJPanel && anOwner!=null &&
            Ribs.getHelper(aWidget).getOwner(aWidget)!=anOwner) return;
        aList.add(aWidget);
        JComponentHpr helper = Ribs.getHelper(aWidget);
        for(int i=0, iMax=helper.getComponentCount(aWidget); i<iMax; i++) { JComponent child = helper.getComponent(aWidget, i);
            if(child!=null) addAll(child, aList, anOwner); }
    }

    /**
     * Returns whether the given widget has the given name.
     */
    public boolean equals(Object aWidget, String aName)
    {
        return aWidget instanceof Component && aName.equals(((Component)aWidget).getName());
    }

    /**
     * Sets the value of the widget of the given name (without sending an action).
     */
    public void setValue(String aName, Object aValue)
    {
        JComponent widget = get(aName);
        boolean old = Ribs.setSendActionDisabled(true);
        Ribs.getHelper(widget).setValue(widget, "Value", aValue);
        Ribs.setSendActionDisabled(old);
    }

    /**
     * Returns the value of the widget of the given name as a string.
     */
    public String getStringValue(String aName)
    {
        JComponent widget = get(aName);
        return RMUtils.stringValue(Ribs.getHelper(widget).getValue(widget, "Value"));
    }

    /**
     * Returns the value of the given widget as an int.
     */
    public int getIntValue(Object aWidget)  { return RMUtils.intValue(Ribs.getHelper(aWidget).getValue(aWidget, "Value")); }

    /**
     * Returns the selected object of the given widget (list, table, tree or combo box).
     */
    public Object getSelectedObject(Object aWidget)  { return Ribs.getHelper(aWidget).getSelectedObject(aWidget); }

    /**
     * Returns the window showing this panel, creating a frame for it if there is none.
     */
    public Window getWindow()
    {
        if(_window!=null) return _window;
        Window window = SwingUtilities.getWindowAncestor(this); if(window!=null) return window;
        JFrame frame = new JFrame(); _window = frame;
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setContentPane(this);
        frame.setJMenuBar(_menuBar);
        frame.pack();
        frame.setLocationRelativeTo(null);
        return frame;
    }

    /**
     * Shows or hides the window of this panel.
     */
    public void setWindowVisible(boolean aValue)
    {
        if(aValue) getWindow().setVisible(true);
        else if(_window!=null) _window.setVisible(false);
    }

    /**
     * Returns the window menu bar.
     */
    public JMenuBar getWindowMenuBar()  { return _menuBar; }

    /**
     * Sets the window menu bar (and installs it in this panel's window).
     */
    public void setWindowMenuBar(JMenuBar aMenuBar)
    {
        _menuBar = aMenuBar;
        if(_window instanceof JFrame) { ((JFrame)_window).setJMenuBar(aMenuBar); _window.validate(); _window.repaint(); }
    }

    /**
     * Returns the autosizing layout.
     */
    public LayoutRB getLayoutRB()
    {
        if(!(getLayout() instanceof LayoutRB)) setLayout(new LayoutRB());
        return (LayoutRB)getLayout();
    }

    /** Override to make public. */
    public void paintComponent(Graphics g)  { super.paintComponent(g); }

    /** Override to make public. */
    public void paintBorder(Graphics g)  { super.paintBorder(g); }

    /**
     * A layout that keeps children at their bounds and, when enabled, moves and resizes them by the change in panel
     * size, as each child's autosizing says ("Autosizing" client property, or the add constraints): "h,v", each three
     * characters for the space before, the size and the space after, '-' fixed and '~' stretching. The default
     * "--~,--~" keeps a child at its place and size.
     */
    public class LayoutRB implements LayoutManager2 {

        // Whether enabled
        boolean     _enabled;
        
        // The panel size at the last layout
        Dimension   _size;

        /**
         * Sets whether the layout resizes children (from the current panel size on).
         */
        public void setEnabled(boolean aValue)  { _enabled = aValue; _size = aValue? getSize() : null; }

        /** Records the autosizing string given as constraints. */
        public void addLayoutComponent(Component aChild, Object theConstraints)
        {
            if(theConstraints instanceof String && aChild instanceof JComponent)
                ((JComponent)aChild).putClientProperty("Autosizing", theConstraints);
        }

        /** Moves and resizes children by the change in panel size. */
        public void layoutContainer(Container aParent)
        {
            Dimension size = aParent.getSize();
            if(!_enabled || _size.equals(size)) return;
            int dw = size.width - _size.width, dh = size.height - _size.height; _size = size;
            for(Component child : aParent.getComponents()) {
                Object as = child instanceof JComponent? ((JComponent)child).getClientProperty("Autosizing") : null;
                String asize = as instanceof String && ((String)as).length()==7? (String)as : "--~,--~";
                int h[] = getDeltas(asize.substring(0, 3), dw), v[] = getDeltas(asize.substring(4), dh);
                Rectangle r = child.getBounds();
                child.setBounds(r.x + h[0], r.y + v[0], r.width + h[1], r.height + v[1]);
            }
        }

        /** Returns the change of space-before and size for the given spec, sharing the delta among its springs. */
        int[] getDeltas(String aSpec, int aDelta)
        {
            int springs = 0, deltas[] = new int[3], done = 0;
            for(int i=0; i<3; i++) if(aSpec.charAt(i)=='~') springs++;
            for(int i=0, s=0; i<3 && springs>0; i++) if(aSpec.charAt(i)=='~') {
                s++; int d = aDelta*s/springs; deltas[i] = d - done; done = d; }
            return deltas;
        }

        /** Returns the panel size at enabling, or the extent of the children. */
        public Dimension preferredLayoutSize(Container aParent)
        {
            if(_enabled && _size!=null) return new Dimension(_size);
            Dimension size = new Dimension();
            for(Component child : aParent.getComponents()) {
                size.width = Math.max(size.width, child.getX() + child.getWidth());
                size.height = Math.max(size.height, child.getY() + child.getHeight()); }
            return size;
        }

        /** Returns a zero size. */
        public Dimension minimumLayoutSize(Container aParent)  { return new Dimension(); }

        /** Returns an unlimited size. */
        public Dimension maximumLayoutSize(Container aParent)  { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }

        /** Does nothing. */
        public void addLayoutComponent(String aName, Component aChild)  { }

        /** Does nothing. */
        public void removeLayoutComponent(Component aChild)  { }

        /** Returns centered. */
        public float getLayoutAlignmentX(Container aParent)  { return .5f; }

        /** Returns centered. */
        public float getLayoutAlignmentY(Container aParent)  { return .5f; }

        /** Does nothing. */
        public void invalidateLayout(Container aParent)  { }
    }
}
