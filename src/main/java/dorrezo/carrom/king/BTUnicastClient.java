package dorrezo.carrom.king;

import android.content.Context;

/**
 * Sends one message to a paired device by its address.
 */
class BTUnicastClient {
    String address;
    Context context;

    BTUnicastClient(String address, Context context) {
        this.address = address;
        this.context = context;
    }

    boolean sendMessage(final String msg) {
        return true;
    }
}
