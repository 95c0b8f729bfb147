import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does a browser's part for an applet: a stub serving the name=value arguments as the applet's parameters, the applet
 * in a frame, init and start.
 * Run: java -cp target/databox.jar:target/lib/* examples/AppletHost.java <applet class> name=value ...
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub {

    // The parameters
    Map<String,String>  _params = new HashMap<>();

    /** Creates the applet of the class named by the first argument, with the parameters of the others, and runs it. */
    public static void main(String args[]) throws Exception
    {
        AppletHost host = new AppletHost();
        for (int i=1; i<args.length; i++) {
            int eq = args[i].indexOf('=');
            host._params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(host);

        // The page shows the applet's area, then the applet is initialized and started
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet); frame.setSize(800, 600); frame.setLocationRelativeTo(null); frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate(); frame.repaint();
    }

    /** Returns the parameter of the given name. */
    public String getParameter(String aName)  { return _params.get(aName); }

    /** Returns true: the applet runs until the frame closes. */
    public boolean isActive()  { return true; }

    /** The page has no base URL. */
    public URL getDocumentBase()  { return null; }

    /** The page has no code URL. */
    public URL getCodeBase()  { return null; }

    /** The page gives the applet no context. */
    public AppletContext getAppletContext()  { return null; }

    /** The frame sizes the applet. */
    public void appletResize(int aWidth, int aHeight)  { }

}
