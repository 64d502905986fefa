/*
 * Tests that run ShortText.main on HTML files in a temporary folder and then check the files'
 * contents. They cover the '-tag' and '-extract' modes and several invalid argument lists, for
 * which the printed usage text is captured. The helpers write and read whole files as strings and
 * swap System.out for a buffer around a single run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShortTextTest
    {
    /**
     * Each test gets a fresh, empty directory; the last test depends on this when it counts
     * exactly one entry.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File _write(String name, String text) throws Exception
        {
        File file = new File(_tmp.getRoot(), name);

        Files.writeString(file.toPath(), text);

        return file;
        }

    private String _read(File file) throws Exception
        {
        return Files.readString(file.toPath());
        }

    private String _runCapturingOutput(String... args)
        {
        PrintStream           saved  = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Autoflush pushes each println into the buffer, so the captured string holds everything
        // main printed.
        System.setOut(new PrintStream(output, true));

        try
            {
            ShortText.main(args);
            }
        finally
            {
            // Restoring in finally keeps later tests printing to the real console even if main
            // throws.
            System.setOut(saved);
            }

        return output.toString();
        }

    @Test
    public void tagWrapsFirstSentenceAfterEachAnchor() throws Exception
        {
        String dir   = _tmp.getRoot().getPath();
        String other = "<A NAME=x></A> Not an attr file.\n";
        File   attr  = _write("attr_Test.html",
                              "<A NAME=\"Plain\">Plain</A> The first sentence. Second.\n"
                              + "<a name=Spanned></a><span class=x>t</span> After the span. More.\n"
                              + "<A NAME=Done></A><span id=shorttext>Already tagged.</span> Rest.\n"
                              + "<A NAME=Markup></A> Some <b>bold</b> text. Next.\n");
        // This file also holds an anchor, but its name has no attr prefix, and it is asserted
        // unchanged after tagging.
        File   plain = _write("notes.html", other);

        ShortText.main(new String[] {"-tag", dir});

        // Expected result: a shorttext span covers the text from the end of the anchor (or a
        // following span) through the first period; the already tagged line and the line
        // containing bold markup stay as they were.
        String tagged = "<A NAME=\"Plain\">Plain</A><span id=shorttext> The first sentence.</span>"
                        + " Second.\n"
                        + "<a name=Spanned></a><span class=x>t</span>"
                        + "<span id=shorttext> After the span.</span> More.\n"
                        + "<A NAME=Done></A><span id=shorttext>Already tagged.</span> Rest.\n"
                        + "<A NAME=Markup></A> Some <b>bold</b> text. Next.\n";

        assertEquals(tagged, _read(attr));
        assertEquals(other, _read(plain));

        // A second run must give identical output, so tagging is not applied twice.
        ShortText.main(new String[] {"-tag", dir});

        assertEquals(tagged, _read(attr));
        }

    @Test
    public void extractWritesPropertiesBesideAttrFile() throws Exception
        {
        _write("Attr_Help.HTM",
               "<A NAME=first></A><span id=shorttext>Spread   over\ntwo lines.</span> Rest.\n"
               + "<A NAME=Untagged></A> No span here.\n"
               + "<A NAME=\"Second\"></A><span>x</span> <SPAN ID=\"shorttext\">After a span.</SPAN>\n");

        ShortText.main(new String[] {"-extract", _tmp.getRoot().getPath()});

        List<String> lines = Files.readAllLines(new File(_tmp.getRoot(), "Attr_Help.properties")
                                                    .toPath());

        assertTrue(lines.get(0).startsWith("# Created: "));
        // Names are upper-cased, runs of spaces and the newline collapse to single spaces, and the
        // untagged anchor gives no entry; subList skips the two header lines.
        assertEquals(Arrays.asList("FIRST=Spread over two lines.", "SECOND=After a span."),
                     lines.subList(2, lines.size()));
        }

    @Test
    public void badArgumentsPrintUsageAndWriteNothing() throws Exception
        {
        String text    = "<A NAME=a></A> A sentence.\n";
        File   attr    = _write("attr_a.html", text);
        String missing = new File(_tmp.getRoot(), "missing").getPath();

        // The three cases are no arguments, an unknown flag and a directory that does not exist.
        for (String[] args : new String[][] {{}, {"-list", _tmp.getRoot().getPath()},
                                             {"-tag", missing}})
            {
            assertTrue(_runCapturingOutput(args).startsWith("Invalid arguments.  Use '-tag' or "
                                                            + "'-extract'"));
            assertEquals(text, _read(attr));
            }

        assertFalse(new File(missing).exists());
        // Only the attr file remains, so no properties file or directory was created.
        assertEquals(1, _tmp.getRoot().list().length);
        }
    }
