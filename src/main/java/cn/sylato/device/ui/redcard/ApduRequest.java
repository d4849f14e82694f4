package cn.sylato.device.ui.redcard;

import java.util.concurrent.CompletableFuture;

/**
 * One APDU sent to the device's eSIM over Bluetooth as an AT command, waiting for its reply. The
 * future is swapped for a fresh one when the command is sent again.
 */
class ApduRequest {
    final int requestId;
    final String atCommand;
    volatile CompletableFuture<String> future;

    ApduRequest(int requestId, String atCommand, CompletableFuture<String> future) {
        this.requestId = requestId;
        this.atCommand = atCommand;
        this.future = future;
    }
}
