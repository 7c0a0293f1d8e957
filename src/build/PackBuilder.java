import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

/**
 * Builds the resource packs "/1", "/2", "/3", "/4" and "/EN" from the text sources in src/main/packs.
 * Run by the Maven build: java src/build/PackBuilder.java SRC_DIR OUT_DIR
 *
 * One folder a pack; each entry a file named by its index ("42.txt"), or by a range ("26-35.txt", the same
 * bytes for each entry). Missing indexes below the highest are empty entries.
 * ".txt": whitespace-separated tokens, '#' starts a comment. Numbers (decimal or 0x hex, may be negative)
 * are written in the current width: u8 (default), le16, le32, be16, be32 switch it. "text" writes UTF-8
 * bytes; "zeros N" writes N zero bytes.
 * ".strings": one string a line, "ID text" (an ID alone is an empty string): the string table that
 * GameCanvas reads (le32 count, le32 end offsets, then the bytes).
 * Pack layout: le16 entries, le16 1 (one chunk), le16 0, le32 offsets[entries + 1], then each non-empty
 * entry as a flag byte 0 (not compressed) and its bytes.
 */
public class PackBuilder {

    public static void main(String[] args) throws Exception {
        File src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        for (File pack : src.listFiles()) {
            if (!pack.isDirectory()) {
                continue;
            }
            TreeMap<Integer, byte[]> entries = new TreeMap<Integer, byte[]>();
            for (File f : pack.listFiles()) {
                String name = f.getName();
                String base = name.substring(0, name.indexOf('.'));
                byte[] data = name.endsWith(".strings") ? strings(f) : tokens(f);
                String[] range = base.split("-");
                int from = Integer.parseInt(range[0]);
                int to = Integer.parseInt(range[range.length - 1]);
                for (int i = from; i <= to; i++) {
                    entries.put(i, data);
                }
            }
            int n = entries.isEmpty() ? 0 : entries.lastKey() + 1;
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            write(o, n, 2, false);
            write(o, 1, 2, false);
            write(o, 0, 2, false);
            int offset = 10 + 4 * n;
            for (int i = 0; i <= n; i++) {
                write(o, offset, 4, false);
                byte[] e = i < n ? entries.get(i) : null;
                offset += e == null ? 0 : e.length + 1;
            }
            for (int i = 0; i < n; i++) {
                byte[] e = entries.get(i);
                if (e != null) {
                    o.write(0);
                    o.write(e);
                }
            }
            FileOutputStream fo = new FileOutputStream(new File(out, pack.getName()));
            o.writeTo(fo);
            fo.close();
        }
    }

    static void write(ByteArrayOutputStream o, long v, int width, boolean bigEndian) {
        for (int i = 0; i < width; i++) {
            o.write((int) (v >> (8 * (bigEndian ? width - 1 - i : i))));
        }
    }

    static byte[] tokens(File f) throws Exception {
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int width = 1;
        boolean big = false;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '#') {
                while (i < s.length() && s.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        d = d == 'n' ? '\n' : d;
                    }
                    b.append(d);
                }
                i++;
                o.write(b.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j))) {
                    j++;
                }
                String t = s.substring(i, j);
                i = j;
                if (t.equals("u8")) {
                    width = 1;
                } else if (t.startsWith("le") || t.startsWith("be")) {
                    big = t.startsWith("be");
                    width = Integer.parseInt(t.substring(2)) / 8;
                } else if (t.equals("zeros")) {
                    while (Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    j = i;
                    while (j < s.length() && !Character.isWhitespace(s.charAt(j))) {
                        j++;
                    }
                    o.write(new byte[Integer.parseInt(s.substring(i, j))]);
                    i = j;
                } else {
                    write(o, Long.decode(t), width, big);
                }
            }
        }
        return o.toByteArray();
    }

    static byte[] strings(File f) throws Exception {
        TreeMap<Integer, byte[]> table = new TreeMap<Integer, byte[]>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0) {
                continue;
            }
            int sp = line.indexOf(' ');
            int id = Integer.parseInt(sp < 0 ? line.trim() : line.substring(0, sp));
            table.put(id, (sp < 0 ? "" : line.substring(sp + 1)).replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
        }
        int n = table.isEmpty() ? 0 : table.lastKey() + 1;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        write(o, n, 4, false);
        for (int i = 0; i < n; i++) {
            byte[] b = table.get(i);
            if (b != null) {
                body.write(b);
            }
            write(o, body.size(), 4, false);
        }
        body.writeTo(o);
        return o.toByteArray();
    }
}
