/*
 * Migrates flyover text in the attribute HTML files of one directory, either wrapping it in
 * shorttext spans in place or copying it out to properties files. main checks the arguments and
 * builds one instance holding a mode and a directory. _run lists matching files through accept and
 * passes each one to _tagFlyover or _extractFlyover. Both walkers use the same scheme: find each
 * named anchor, step over SPAN elements right after it, then inspect what follows. Extraction only
 * picks up text inside a shorttext span, which is the markup tagging adds.
 */
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own FileFilter so _run can pass this instance to listFiles.
 */
public class ShortText implements FileFilter
    {
    private static final int MODE_TAG     = 0;
    private static final int MODE_EXTRACT = 1;

    /**
     * Used to end output lines and, in extraction, stripped from flyover text.
     */
    private final String ENDL = System.getProperty("line.separator");

    /**
     * Group 1 is the anchor name, optionally after an opening quote, ending at a quote, whitespace
     * or '>'. The match then runs lazily to the first closing A tag, so end() falls after the
     * anchor element.
     */
    private final Pattern _anchorPattern = Pattern.compile("<\\s*?A\\s+?NAME\\s*?=\\s*?[\"]??"
                                                              + "([^\"\\s>]+?)[\"\\s>].*?</\\s*?"
                                                              + "A\\s*?>",Pattern.CASE_INSENSITIVE
                                                              + Pattern.DOTALL);
    /**
     * The leading optional whitespace lets spans separated only by whitespace still start exactly
     * at the look position. The lazy body stops at the first closing SPAN.
     */
    private final Pattern _spanPattern   = Pattern.compile("\\s*?<\\s*?SPAN.*?</\\s*?SPAN\\s*?>",
                                                           Pattern.CASE_INSENSITIVE
                                                           + Pattern.DOTALL);
    /**
     * Group 1 is the shortest run ending in a period with no '<' before it, so " Sets the width.
     * More" yields "Sets the width.".
     */
    private final Pattern _textPattern   = Pattern.compile("\\s*?([^\\.<]*?\\.)",
                                                           Pattern.CASE_INSENSITIVE
                                                           + Pattern.DOTALL);
    /**
     * Group 1 is the inner text of a shorttext span. The quotes around the id are optional, and
     * the text may not contain '<'.
     */
    private final Pattern _tagPattern    =
        Pattern.compile("\\s*?<\\s*?SPAN\\s+?ID\\s*?=\\s*?[\"]??SHORTTEXT[\"]??\\s*?>"
                        + "([^<]*?)</\\s*?SPAN\\s*?>",
                        Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

    private int    _mode;
    private String _dirPath;

    /**
     * A null dirPath falls back to the current working directory.
     */
    private ShortText(int mode, String dirPath)
        {
        _mode    = mode;
        _dirPath = dirPath;

        if (_dirPath == null)
            _dirPath = new File("").getAbsolutePath();
        }

    public static void main(String[] args)
        {
        boolean valid = false;

        // Accepts one or two arguments. The first must be -tag or -extract in any case, and a
        // second must name an existing directory.
        if ((args.length == 1 || args.length == 2) && (args[0].equalsIgnoreCase("-tag") ||
                args[0].equalsIgnoreCase("-extract")))
            {
            if (args.length == 1)
                valid = true;
            else
                {
                File file = new File(args[1]);

                if (file.exists() && file.isDirectory())
                    valid = true;
                }
            }

        if (!valid)
            {
            System.out.println("Invalid arguments.  Use '-tag' or '-extract' and "
                               + "optionally a directory to run in.");

            return;
            }

        int    mode = args[0].equalsIgnoreCase("-tag") ? MODE_TAG : MODE_EXTRACT;
        String dir  = (args.length == 2) ? args[1] : null;

        new ShortText(mode, dir)._run();
        }

    public boolean accept(File file)
        {
        // Lowercasing makes the check case-insensitive, so ATTR_Table.HTML is accepted.
        String name = file.getName().toLowerCase();

        if (name.startsWith("attr_"))
            if (name.endsWith(".htm") || name.endsWith(".html"))
                return true;

        return false;
        }

    private void _run()
        {
        try
            {
            File   dir        = new File(_dirPath);
            File[] attrFiles  = dir.listFiles(this);

            if (attrFiles.length == 0)
                System.out.println("No attribute files found in: " + dir.getCanonicalPath());

            for (int i = 0; i < attrFiles.length; i++)
                {
                if (_mode == MODE_TAG)
                    _tagFlyover(attrFiles[i]);
                else
                    _extractFlyover(attrFiles[i]);
                }
            }
        catch (Exception e)
            {
            System.out.println("*** AN ERROR OCCURRED - THE MIGRATION WAS NOT COMPLETED ***");
            e.printStackTrace();
            }
        }

    // tag any potential flyover text w/ the shorttext span

    private void _tagFlyover(File attrFile) throws IOException
        {
        // index is the search start for the next anchor; -1 ends the loop.
        int    index = 0;
        int    cnt   = 0;
        String anchorName;

        System.out.println("Tagging flyover text in: " + attrFile.getCanonicalFile());

        StringBuffer contents = _readFileContents(attrFile);
        Matcher      anchorMatcher = _anchorPattern.matcher(contents);
        Matcher      spanMatcher = _spanPattern.matcher(contents);
        Matcher      textMatcher = _textPattern.matcher(contents);
        Matcher      tagMatcher = _tagPattern.matcher(contents);

        anchorLoop:
        while (index >= 0)
            {
            if (anchorMatcher.find(index))
                {
                anchorName = anchorMatcher.group(1);
                index      = anchorMatcher.end();

                int lookIndex = index;

                // skip spans directly after the anchor; an existing shorttext span means
                // this anchor is already tagged
                while (true)
                    {
                    // Requiring start() to equal lookIndex means only whitespace may lie between
                    // the anchor or skipped spans and this span. Finding a shorttext span skips
                    // the anchor as already tagged.
                    if ((tagMatcher.find(lookIndex) && tagMatcher.start() == lookIndex))
                        {
                        index = tagMatcher.end();
                        continue anchorLoop;
                        }

                    if (!spanMatcher.find(lookIndex) || spanMatcher.start() != lookIndex)
                        break;

                    lookIndex = spanMatcher.end();
                    }

                // The sentence must begin right after the skipped spans. If a '<' comes before the
                // first period, nothing is tagged.
                if ((textMatcher.find(lookIndex)) && (textMatcher.start() == lookIndex))
                    {
                    int    startIndex = textMatcher.start(1);
                    int    endIndex   = textMatcher.end(1);
                    String startTag   = "<span id=shorttext>";
                    String endTag     = "</span>";

                    // The end tag is inserted first so that startIndex still points at the same
                    // character.
                    contents.insert(endIndex, endTag);
                    contents.insert(startIndex, startTag);
                    cnt++;

                    System.out.println(" - flyover tagged for: " + anchorName);
                    // Text at 100 to 120 gives the 19-char start tag and the 7-char end tag, so
                    // index becomes 146, just after the inserted end tag.
                    index = endIndex + startTag.length() + endTag.length();
                    }

                // Without taggable text, the search resumes right after the anchor.
                continue;
                }

            index = -1;
            }

        // Rewrites the whole file even when nothing was tagged.
        FileWriter writer = new FileWriter(attrFile);

        writer.write(contents.toString());
        writer.close();
        System.out.println(" - total tagged: " + cnt);
        }

    private void _extractFlyover(File attrFile) throws IOException
        {
        String filePath = attrFile.getCanonicalPath();

        // The accepted name ends in .htm or .html, so the last dot starts the extension:
        // attr_Foo.html becomes attr_Foo.properties.
        filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".properties";

        // Opening the writer creates or truncates the properties file before the HTML is read.
        FileWriter writer       = new FileWriter(filePath);
        int        index        = 0;
        DateFormat formatter    = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                                 DateFormat.LONG);
        String     anchorName   = null;
        String     flyover      = null;

        writer.write("# Created: " + formatter.format(new Date()) + ENDL + ENDL);
        System.out.println("Extracting flyover to: " + filePath);

        StringBuffer contents = _readFileContents(attrFile);
        Matcher      anchorMatcher = _anchorPattern.matcher(contents);
        Matcher      spanMatcher = _spanPattern.matcher(contents);
        Matcher      tagMatcher = _tagPattern.matcher(contents);

        anchorLoop:
        while (index >= 0)
            {
            if (anchorMatcher.find(index))
                {
                anchorName = anchorMatcher.group(1);
                index      = anchorMatcher.end();

                int lookIndex = index;

                // skip spans directly after the anchor until the shorttext span is found
                while (true)
                    {
                    if ((tagMatcher.find(lookIndex) && tagMatcher.start() == lookIndex))
                        {
                        flyover = tagMatcher.group(1);
                        // ENDL is replaced first so that a two-char separator becomes one space.
                        // The double-space pass then collapses runs, so "Sets\r\n  the" ends as
                        // "Sets the".
                        flyover = _replace(flyover, ENDL, " ");             // platform line separator
                        flyover = _replace(flyover, "\r", " ");             // mac
                        flyover = _replace(flyover, "\n", " ");             // unix
                        flyover = _replace(flyover, "  ", " ");
                        flyover = flyover.trim();

                        // The key is the anchor name in upper case.
                        writer.write(anchorName.toUpperCase() + "=" + flyover + ENDL);
                        index = tagMatcher.end();

                        continue anchorLoop;
                        }

                    // An anchor with no shorttext span after its spans writes no line.
                    if (!spanMatcher.find(lookIndex) || spanMatcher.start() != lookIndex)
                        continue anchorLoop;

                    lookIndex = spanMatcher.end();
                    }
                }
            else
                index = -1;
            }

        writer.close();
        System.out.println("Done");
        }

    /**
     * Reads 1024-char chunks until read returns -1. FileReader and FileWriter both use the
     * platform default encoding.
     */
    private StringBuffer _readFileContents(File file) throws IOException
        {
        StringBuffer contents = new StringBuffer();
        FileReader   reader   = new FileReader(file);
        char[]       cbuf     = new char[1024];
        int          cnt;

        cnt = reader.read(cbuf);

        while (cnt >= 0)
            {
            contents.append(cbuf, 0, cnt);

            cnt = reader.read(cbuf);
            }

        reader.close();

        return contents;
        }

    /**
     * Rebuilds the string around the first occurrence on each pass, so "a    b" with oldText "  "
     * becomes "a b".
     */
    private String _replace(String text, String oldText, String newText)
        {
        // This loops until oldText no longer occurs, including occurrences formed by earlier
        // replacements.
        while (text.indexOf(oldText) != -1)
            text = text.substring(0, text.indexOf(oldText)) + newText +
                   text.substring(text.indexOf(oldText) + oldText.length(), text.length());

        return text;
        }
    }
