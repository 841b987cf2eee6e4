/*
 * Sends one text message per call to a fixed host and port as a serialized Java String, each on
 * its own background thread and connection.
 */
package dorrezo.carrom.king;

import java.io.ObjectOutputStream;
import java.net.Socket;

class UnicastClient{
    Socket clientSocket;
    ObjectOutputStream out;
    String ip;
    int port;
    UnicastClient(String ip, int port){
        this.ip = ip;
        this.port = port;
    }

    /**
     * Returns true as soon as the thread starts. Connection and write failures are swallowed and
     * never reach the caller.
     */
    boolean sendMessage(final String msg){
        new Thread(){
            @Override
            public void run(){
                // Each send has its own socket and stream, so two sends never share them.
                Socket clientSocket = null;
                ObjectOutputStream out = null;
                try{
                    clientSocket = new Socket(ip, port);
                    out = new ObjectOutputStream(clientSocket.getOutputStream());
                    out.flush();
                    out.writeObject(msg);
                    out.flush();
                } catch (Exception e){
                }
                // Both closes run even after a failed send; if connecting failed, out and
                // clientSocket are null and the exceptions are caught.
                try{
                    out.close();
                }catch (Exception e){
                }
                try{
                    clientSocket.close();
                }catch (Exception e){
                }
            }
        }.start();
        return true;
    }

}
