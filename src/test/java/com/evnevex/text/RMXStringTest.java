package com.evnevex.text;

import static org.junit.Assert.*;

import com.evnevex.base.EvneVex;
import org.junit.Test;

/**
 * Tests @Key@ substitution as DBServerInfo builds its connection URL.
 */
public class RMXStringTest {

    /** A server description with bean properties like DBServerInfo's. */
    public static class Server {
        public String getHostName()  { return "db.example"; }
        public int getPort()  { return 3306; }
        public String getDatabaseName()  { return "Shop"; }
        public String getUserName()  { return null; }
    }

    /** Each @Key@ gets the key's value on the data object; a null value gives nothing. */
    @Test
    public void substitutesKeys()
    {
        String format = "jdbc:mysql://@HostName@:@Port@/@DatabaseName@?user=@UserName@";
        String url = new RMXString(format).rpgClone(new EvneVex(), new Server(), null).getString();
        assertEquals("jdbc:mysql://db.example:3306/Shop?user=", url);
    }
}
