/*
 * Runs a background thread that accepts connections on one port and reads a single serialized
 * String from each, handing it to a UnicastListener. The constructor binds the server socket,
 * start() runs the accept loop, and closeMe() stops it by setting done and closing the socket.
 * Each connection carries one message, which matches what UnicastClient writes.
 */
package dorrezo.carrom.king;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;

class UnicastServer extends Thread{

    ServerSocket providerSocket;
    int port;
    UnicastListener listener;
    /**
     * Added to GameConfig.startingPort to get the listening port.
     */
    static final int PORT_DIFF = 1;
    boolean done = false;
    boolean byMessage;

    /**
     * The port argument is not used for binding; if binding fails, providerSocket stays null and
     * the listening thread ends at once.
     */
    public UnicastServer(int port, UnicastListener listener, boolean byMessage, GameConfig  gameConfig) {
        this.listener = listener;
        this.byMessage = byMessage;
        try{
            // Listens one port above the configured starting port.
            providerSocket = new ServerSocket(gameConfig.startingPort + UnicastServer.PORT_DIFF);
        }catch (Exception e){
        }
    }

    @Override
    public void run(){
        // With byMessage false, run returns at once and no connection is ever accepted.
        if(byMessage){
            listenByMessage();
        }
    }

    void listenByMessage(){
        // Without a bound socket there is nothing to accept, so the thread ends.
        while(!done && providerSocket != null) {
            Socket connection = null;
            try {
                connection = providerSocket.accept();
                // Read once into a local so the null check and the call use the same listener.
                UnicastListener listener = this.listener;
                if (listener != null) {
                    ObjectInputStream in = new ObjectInputStream(connection.getInputStream()) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Only the String class may be resolved, so any other object in the
                            // stream aborts the read with InvalidClassException, which the catch
                            // below handles.
                            if (!String.class.getName().equals(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in message stream");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            throw new InvalidClassException("Unexpected proxy class in message stream");
                        }
                    };
                    String message = (String) in.readObject();
                    // No device is known for a socket message, so null is passed.
                    listener.listen(message, null);
                    in.close();
                }
                connection.close();
            } catch (Exception e) {
                // A message that could not be read still closes its connection.
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        }
        try{
            providerSocket.close();
        } catch(Exception e){

        }
    }

    /**
     * Closing the socket makes a blocked accept throw, so the loop rechecks done and exits.
     */
    void closeMe(){
        done = true;
        try{
            providerSocket.close();
        } catch(Exception e){

        }
    }

}
