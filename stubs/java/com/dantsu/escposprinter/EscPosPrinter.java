// Stand-in replacement for the outside ESC/POS thermal printing library: turns formatted-text markup into ESC/POS bytes.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Markup: each line holds one or more segments, each opened by [L], [C] or [R] (a line without a tag is [L]);
 * the line's width is split into equal columns, one per segment, and each segment is aligned in its column
 * with spaces. Inside a segment: &lt;b&gt;...&lt;/b&gt; (ESC E 1/0) and &lt;font size='big'|'tall'&gt;...&lt;/font&gt;
 * (GS ! 0x11 / 0x01; big counts two columns per character).
 */
public class EscPosPrinter {
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 1};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0};
    private static final byte[] CUT = {0x1D, 0x56, 1};
    private static final Pattern SEGMENT = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TOKEN = Pattern.compile("<(/?)(b|font)(?:\\s+size=['\"]?(\\w+)['\"]?)?\\s*>");

    private final DeviceConnection connection;
    private final int charsPerLine;

    /** printerDpi and printerWidthMM are accepted for the caller's sake; layout uses the characters per line. */
    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.connection = connection;
        this.charsPerLine = printerNbrCharactersPerLine;
    }

    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException {
        return print(text, false);
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException {
        return print(text, true);
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }

    private EscPosPrinter print(String text, boolean cut) throws EscPosConnectionException {
        if (!connection.isConnected()) connection.connect();
        connection.write(INIT);
        String[] lines = text.split("\n", -1);
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) printLine(lines[i]);
        if (cut) connection.write(CUT);
        connection.send();
        return this;
    }

    private void printLine(String line) {
        List<Character> aligns = new ArrayList<>();
        List<String> parts = new ArrayList<>();
        Matcher m = SEGMENT.matcher(line);
        int start = 0;
        char align = 'L';
        while (m.find()) {
            if (m.start() > 0) addPart(aligns, parts, align, line.substring(start, m.start()));
            align = m.group(1).charAt(0);
            start = m.end();
        }
        addPart(aligns, parts, align, line.substring(start));
        int n = parts.size(), pos = 0;
        for (int i = 0; i < n; i++) {
            int colStart = i * charsPerLine / n, colEnd = (i + 1) * charsPerLine / n;
            int width = emit(parts.get(i), false);
            char a = aligns.get(i);
            int target = a == 'L' ? colStart : a == 'C' ? colStart + (colEnd - colStart - width) / 2 : colEnd - width;
            int pad = Math.max(0, target - pos);
            connection.write(" ".repeat(pad).getBytes(StandardCharsets.ISO_8859_1));
            emit(parts.get(i), true);
            pos += pad + width;
        }
        connection.write(new byte[]{0x0A});
    }

    private static void addPart(List<Character> aligns, List<String> parts, char align, String part) {
        aligns.add(align);
        parts.add(part);
    }

    /** Writes the segment (when write is true) and returns its width in columns. */
    private int emit(String part, boolean write) {
        Matcher m = TOKEN.matcher(part);
        int width = 0, start = 0, scale = 1;
        while (true) {
            boolean found = m.find();
            String txt = part.substring(start, found ? m.start() : part.length());
            width += txt.length() * scale;
            if (write) connection.write(txt.getBytes(StandardCharsets.ISO_8859_1));
            if (!found) return width;
            start = m.end();
            boolean close = !m.group(1).isEmpty();
            if (m.group(2).equals("b")) {
                if (write) connection.write(close ? BOLD_OFF : BOLD_ON);
            } else {
                String size = close || m.group(3) == null ? "normal" : m.group(3);
                byte mode = (byte) (size.equals("big") ? 0x11 : size.equals("tall") ? 0x01 : 0x00);
                scale = mode == 0x11 ? 2 : 1;
                if (write) connection.write(new byte[]{0x1D, 0x21, mode});
            }
        }
    }
}
