import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does a browser's part for an applet: a stub serving the name=value arguments as the applet's parameters, the applet
 * in a frame, init and start.
 * Run: java -cp target/databox.jar:target/lib/* examples/AppletHost.java <applet class> name=value ...
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    // The parameters and the applet
    Map<String,String>  _params = new HashMap<>();
    Applet              _applet;

    /** Creates the applet of the class named by the first argument, with the parameters of the others, and runs it. */
    public static void main(String args[]) throws Exception
    {
        AppletHost host = new AppletHost();
        for (int i=1; i<args.length; i++) {
            int eq = args[i].indexOf('=');
            host._params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        host._applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        host._applet.setStub(host);

        // The page shows the applet's area, then the applet is initialized and started
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(host._applet); frame.setSize(800, 600); frame.setLocationRelativeTo(null); frame.setVisible(true);
        host._applet.init();
        host._applet.start();
        frame.validate(); frame.repaint();
    }

    /** Returns the parameter of the given name. */
    public String getParameter(String aName)  { return _params.get(aName); }

    /** Returns true: the applet runs until the frame closes. */
    public boolean isActive()  { return true; }

    /** Returns the current folder as the page's folder. */
    public URL getDocumentBase()  { try { return new File(".").toURI().toURL(); } catch (Exception e) { return null; } }

    /** Returns the current folder as the code folder. */
    public URL getCodeBase()  { return getDocumentBase(); }

    /** Returns this host as the applet's context. */
    public AppletContext getAppletContext()  { return this; }

    /** Resizes the applet. */
    public void appletResize(int aWidth, int aHeight)  { _applet.setSize(aWidth, aHeight); }

    /** The page has no audio clips. */
    public AudioClip getAudioClip(URL aURL)  { return null; }

    /** The page has no images. */
    public Image getImage(URL aURL)  { return null; }

    /** Returns the applet if it has the given name. */
    public Applet getApplet(String aName)  { return aName.equals(_applet.getName())? _applet : null; }

    /** Returns the page's one applet. */
    public Enumeration<Applet> getApplets()  { return Collections.enumeration(Collections.singletonList(_applet)); }

    /** The page opens no other documents. */
    public void showDocument(URL aURL)  { }

    /** The page opens no other documents. */
    public void showDocument(URL aURL, String aTarget)  { }

    /** Prints the status. */
    public void showStatus(String aStatus)  { System.out.println(aStatus); }

    /** The page keeps no streams. */
    public void setStream(String aKey, InputStream aStream)  { }

    /** The page keeps no streams. */
    public InputStream getStream(String aKey)  { return null; }

    /** The page keeps no streams. */
    public Iterator<String> getStreamKeys()  { return Collections.emptyIterator(); }

}
