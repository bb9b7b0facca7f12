package adbd.standin;

import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (Robolectric, not Android's code): the platform's SSLSockets only takes the
 * platform's own Conscrypt sockets, while under Robolectric the sockets come from Conscrypt's Java
 * build; its exporter is handed the call. Registered in robolectric.properties.
 */
@Implements(value = SSLSockets.class, minSdk = 29)
public class ShadowSSLSockets {
    @Implementation
    protected static byte[] exportKeyingMaterial(SSLSocket socket, String label, byte[] context, int length) throws SSLException {
        return Conscrypt.exportKeyingMaterial(socket, label, context, length);
    }
}
