/*
 * Probes a TCP node by opening a socket to it within RacingCall's timeout and closing it at once.
 * Reaching the node makes its address, port included, the data found.
 */
package com.dalletor.base.racing.enterprise;

import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.base.racing.util.Utils;
import com.dalletor.jimsdk.model.BootInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes a TCP node ("host[:port]", port 80 when none) by connecting to it; the node's address is
 * the data found.
 */
public class TcpCall extends RacingCall {

    public TcpCall(UrlTraceBean bean) {
        super(bean, BootErrorInfo.TCP);
    }

    @Override
    BootInfo probe() throws IOException {
        String address = Utils.ensurePort(bean.getUrl());
        // ensurePort gives "host:port", so the last colon splits the two: "im.example:9000" gives
        // host "im.example" and port 9000.
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            // Timeout in milliseconds: 5 × 1000 = 5000.
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    TIMEOUT_SECONDS * 1000);
        }
        BootInfo bootInfo = new BootInfo();
        bootInfo.setTcpAddress(address);
        return bootInfo;
    }
}
