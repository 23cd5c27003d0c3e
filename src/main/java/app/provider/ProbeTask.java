/*
 * Callable whose type selects the work. Type 0 checks local routes to ports 80 and 443 and records
 * each outcome in NetworkChangeReceiver's static flags. Other types return one of four shared
 * singleton instances. NetworkChangeReceiver submits type 0 to its single-thread executor.
 */
package app.provider;

import shared.SharedDefaultA;
import shared.SharedDefaultB;
import shared.SharedDefaultC;
import shared.SharedDefaultD;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.Callable;

public final class ProbeTask implements Callable {

    public final int type;

    public ProbeTask(int type) {
        this.type = type;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0:
                InetSocketAddress httpInetSocketAddress = new InetSocketAddress("", 80);
                InetSocketAddress httpsInetSocketAddress = new InetSocketAddress("", 443);
                DatagramSocket httpSocket = null;
                try {
                    httpSocket = new DatagramSocket();
                    // Connecting a DatagramSocket sends no packet; it only fixes the remote
                    // address, so success shows the local stack accepted the destination, not that
                    // a server answered.
                    httpSocket.connect(httpInetSocketAddress);
                    NetworkChangeReceiver.httpReachable = true;
                } catch (SocketException e2) {
                    NetworkChangeReceiver.httpReachable = false;
                }
                // Null when the socket constructor itself threw, in which case there is nothing to
                // close.
                if (httpSocket != null) {
                    try {
                        httpSocket.close();
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
                DatagramSocket httpsSocket = null;
                try {
                    httpsSocket = new DatagramSocket();
                    httpsSocket.connect(httpsInetSocketAddress);
                    NetworkChangeReceiver.httpsReachable = true;
                } catch (SocketException e7) {
                    NetworkChangeReceiver.httpsReachable = false;
                }
                if (httpsSocket != null) {
                    try {
                        httpsSocket.close();
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                }
                return null;
            case 1:
                return SharedDefaultA.INSTANCE;
            case 2:
                return SharedDefaultB.INSTANCE;
            case 3:
                return SharedDefaultC.INSTANCE;
            // Every type outside 0 to 3, including negative ones, gets SharedDefaultD.INSTANCE.
            default:
                return SharedDefaultD.INSTANCE;
        }
    }
}
