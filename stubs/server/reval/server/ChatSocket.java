package reval.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Stands in for the Reval socket.io chat server (socket.io protocol of the app's
 * socket.io-client 1.0). A client connects with the query parameter user_id; each
 * {@value #SEND} {user_id, receiver_id, order_id, message} is stored (GetAllMessageV3 returns it)
 * and sent as {@value #RECEIVE} {"status":"success","data":[ChatModel]} to every connection of
 * the sender and of the receiver; an ack, when asked for, gets the same object (or a failed one).
 */
final class ChatSocket {

    static final String SEND = "SendNewMessage", RECEIVE = "ReceiveMessage";
    final int port;
    private final SocketIOServer io;

    ChatSocket(Api api, int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String user = client.getHandshakeData().getSingleUrlParam("user_id");
            if (user != null)
                client.joinRoom(room((long) Api.num(user)));
        });
        io.addEventListener(SEND, Map.class, (client, data, ack) -> {
            JsonNode in = Api.M.valueToTree(data);
            ObjectNode reply;
            long from = Api.l(in, "user_id"), to = Api.l(in, "receiver_id");
            try {
                ObjectNode message = api.sendMessage(from, to, Api.l(in, "order_id"), Api.s(in, "message"));
                reply = Api.ok();
                reply.putArray("data").add(message);
                io.getRoomOperations(room(from)).sendEvent(RECEIVE, reply);
                io.getRoomOperations(room(to)).sendEvent(RECEIVE, reply);
            } catch (Api.Fail f) {
                reply = Api.fail(f.getMessage());
            }
            if (ack.isAckRequested())
                ack.sendAckData(reply);
        });
        io.start();
    }

    private static String room(long userId) {
        return "user_" + userId;
    }

    void stop() {
        io.stop();
    }
}
