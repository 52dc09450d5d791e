// Stand-in for the converter runtime's FakeConnector (package calrarel.io): opens connections
// through the Generic Connection Framework; "sms://" opens the SMS network stand-in,
// SmsConnection.
package calrarel.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public class FakeConnector {

    public static Connection open(String name) throws IOException {
        if (name.startsWith("sms://")) return new SmsConnection(name);
        return Connector.open(name);
    }

    public static Connection open(String name, int mode) throws IOException {
        return Connector.open(name, mode);
    }
}
