package stubs.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The eSIM platform's MQTT broker for runs and tests: the served moquette broker over TLS on a free
 * loopback port (a fresh self-signed certificate that the JVM's trust store setting trusts), with the
 * platform's own client on it, which hears the agents' events (esim/CLIENT/event) and sends them
 * commands (esim/CLIENT/command).
 */
public class EsimBroker {
    public final String address;
    /** The agents' events as they came, "topic json". */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Server broker = new Server();
    private final MqttClient platform;
    private volatile String lastEventTopic;

    public EsimBroker() throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        File dir = Files.createTempDirectory("broker").toFile();
        File jks = new File(dir, "broker.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host,
                "-ext", "san=ip:" + host, "-validity", "2", "-storetype", "JKS", "-keystore", jks.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        System.setProperty("javax.net.ssl.trustStore", jks.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", host);
        props.setProperty("port", "disabled");
        props.setProperty("ssl_port", String.valueOf(port));
        props.setProperty("ssl_provider", "JDK");
        props.setProperty("jks_path", jks.getPath());
        props.setProperty("key_store_password", "changeit");
        props.setProperty("key_manager_password", "changeit");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("data_path", dir.getPath());
        broker.startServer(new MemoryConfig(props));
        address = host + ":" + port;
        platform = new MqttClient("ssl://" + address, "platform", new MemoryPersistence());
        platform.connect();
        platform.subscribe("esim/+/event", (topic, message) -> {
            lastEventTopic = topic;
            events.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
        });
    }

    /** Sends a command to the agent that sent the last event; false when no agent spoke yet. */
    public boolean command(String json) throws Exception {
        String topic = lastEventTopic;
        if (topic == null) {
            return false;
        }
        platform.publish(topic.replace("/event", "/command"), new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /** A PUSH_AC command: download this activation code, enable it, its APN for the network MCCMNC. */
    public static String pushAc(String tranId, String ac, String apn, String mccmnc) {
        return "{\"type\":\"PUSH_AC\",\"tran_id\":\"" + tranId + "\",\"content\":{\"enable\":true,\"ac_infos\":"
                + "[{\"ac\":\"" + ac + "\",\"priority\":1,\"apn_infos\":[{\"apn\":\"" + apn + "\",\"mccmnc\":\"" + mccmnc + "\"}]}]}}";
    }

    public void stop() throws Exception {
        platform.disconnect();
        broker.stopServer();
    }
}
