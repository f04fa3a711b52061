/*
 * Shared setup for the menu tests. connect starts a StandInHsm and builds Main from a temporary
 * properties file. menu and type swap System.in, out and err, so Main reads the typed lines and
 * everything it prints, errors included, comes back as one string. hex and field parse that
 * string, and assertRoundTrips compares what they find. hsm and main are static and shared by
 * every test in a class, so a test that replaces them must call connect again or set main itself.
 */
package com.quatetix.devicev4;

import hsm.StandInHsm;
import org.junit.jupiter.api.BeforeAll;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in HSM on a free port, logs Main in to it, and types lines into Main's menu,
 * one line per read, as a person at a terminal does.
 */
abstract class StandInCase {
    static final String PASSWORD = "12345678";
    static StandInHsm hsm;
    static Main main;

    interface Body {
        void run() throws Exception;
    }

    @BeforeAll
    static void connect() throws Exception {
        hsm = new StandInHsm(0, PASSWORD, null, null).start();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD)));
    }

    static String server(int n, String ip, int port, String password) {
        return "server" + n + ".ip=" + ip + "\nserver" + n + ".port=" + port + "\nserver" + n + ".password=" + password;
    }

    static String config(String... lines) throws IOException {
        Path file = Files.createTempFile("hsm", ".properties");
        // Joins the lines with newlines and ends the last one too, then returns the file path for
        // Main to load.
        Files.writeString(file, String.join("\n", lines) + "\n");
        return file.toString();
    }

    /** The menu items typed, then 0 to leave; what Main printed, stack traces included. */
    static String menu(String... lines) throws Exception {
        // Appends "0" to the lines, e.g. menu("2", "16") types 2, 16, 0.
        String[] typed = Arrays.copyOf(lines, lines.length + 1);
        typed[lines.length] = "0";
        return type(() -> Main.doTest(main), typed);
    }

    static String type(Body body, String... lines) throws Exception {
        Deque<String> input = new ArrayDeque<>(Arrays.asList(lines));
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(printed, true, StandardCharsets.UTF_8);
        // Single-byte read throws. The array read hands out exactly one whole line per call, or -1
        // once the lines run out, so a buffered reader gets one line at a time and cannot pull
        // ahead.
        System.setIn(new InputStream() {
            public int read() {
                throw new UnsupportedOperationException();
            }

            public int read(byte[] b, int off, int len) {
                String line = input.poll();
                if (line == null) {
                    return -1;
                }
                byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
                // The caller's buffer must hold the whole line plus its newline, or arraycopy
                // throws.
                System.arraycopy(bytes, 0, b, off, bytes.length);
                return bytes.length;
            }
        });
        // out and err share one stream, so stack traces appear in the order they happened among
        // the menu output.
        System.setOut(print);
        System.setErr(print);
        try {
            body.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The hex lines printed under each label, in order. */
    static String[] hex(String printed, String label) {
        // Captures the run of upper-case hex lines right after the label and joins them, e.g.
        // "-->Random:\nAB\nCD\n" gives "ABCD". A label followed by no hex lines gives "".
        Matcher m = Pattern.compile(Pattern.quote(label) + "\n((?:[0-9A-F]+\n)*)").matcher(printed);
        return m.results().map(r -> r.group(1).replace("\n", "")).toArray(String[]::new);
    }

    /** The values of a struct field printed as name=value, in order. */
    static String[] field(String printed, String name) {
        // (?m) lets ^ and $ match at every line break, so only lines made entirely of name=value
        // are counted.
        return Pattern.compile("(?m)^" + name + "=(\\S+)$").matcher(printed).results().map(r -> r.group(1)).toArray(String[]::new);
    }

    /** Each output under outLabel equals the input under inLabel before it. */
    static void assertRoundTrips(String printed, String inLabel, String outLabel, int count) {
        String[] inputs = hex(printed, inLabel);
        String[] outputs = hex(printed, outLabel);
        // The count is checked first, and with the printout as message, so missing output fails
        // clearly and not with an index error.
        assertEquals(count, outputs.length, printed);
        for (int i = 0; i < count; i++) {
            assertTrue(outputs[i].length() > 0);
            // Pairs by position: the i-th output must equal the i-th input.
            assertEquals(inputs[i], outputs[i]);
        }
    }
}
