package com.norlavik.shizuwall.daemon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's helper daemon, run with the shell user's rights: the LADB setup starts it through
 * wireless ADB with app_process, its token as the argument. It listens on 127.0.0.1:18522. A client
 * sends a token line and a command line, then reads the reply until the daemon closes: `ping` gives
 * `pong`; `fw-chain 0|1` switches the firewall chain and gives `OK`; `fg-watch` streams a line
 * `fg:<package>` each time another app comes to the front; any other command runs in the shell and
 * its output is the reply. A wrong token or a failed command gives `Error: ...`; a connection that
 * sends nothing (a liveness probe) is closed. The daemon writes its pid to daemon.pid in the
 * shell's TMPDIR, /data/local/tmp, where the app kills it.
 */
public final class SystemDaemon {
    private static final int PORT = 18522;
    private static final Pattern RESUMED_APP = Pattern.compile("(?:topResumedActivity|mResumedActivity).* u\\d+ ([^ /}]+)/");

    private SystemDaemon() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: SystemDaemon <token>");
            System.exit(2);
        }
        String tmp = System.getenv("TMPDIR");
        try (Writer pid = new FileWriter(new File(tmp != null ? tmp : "/data/local/tmp", "daemon.pid"))) {
            pid.write(new File("/proc/self").getCanonicalFile().getName() + "\n");
        }
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, args[0])).start();
        }
    }

    private static void serve(Socket client, String token) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            String sentToken = in.readLine();
            if (sentToken == null) return;
            String command = in.readLine();
            String reply;
            if (!token.equals(sentToken)) {
                reply = "Error: Invalid token";
            } else if (command == null || command.isEmpty()) {
                reply = "Error: No command";
            } else if (command.equals("ping")) {
                reply = "pong";
            } else if (command.startsWith("fw-chain ")) {
                String result = run("cmd connectivity set-chain3-enabled " + command.substring(9).trim().equals("1"));
                reply = result.startsWith("Error:") ? result : "OK";
            } else if (command.equals("fg-watch")) {
                watchForeground(out);
                return;
            } else {
                reply = run(command);
            }
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            // A client that went away ends its own connection only.
        }
    }

    /** Writes the app in front whenever it changes, until the client goes away. */
    private static void watchForeground(Writer out) throws Exception {
        String shown = null;
        while (true) {
            Matcher resumed = RESUMED_APP.matcher(run("dumpsys activity activities"));
            String current = resumed.find() ? resumed.group(1) : null;
            if (current != null && !current.equals(shown)) {
                out.write("fg:" + current + "\n");
                out.flush();
                shown = current;
            }
            Thread.sleep(500);
        }
    }

    /** The command's output, or "Error: exit=N: output" when it fails. */
    private static String run(String command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream stream = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            output.write(buffer, 0, n);
        }
        int exit = process.waitFor();
        String text = output.toString("UTF-8");
        return exit == 0 ? text : "Error: exit=" + exit + ": " + text.trim();
    }
}
