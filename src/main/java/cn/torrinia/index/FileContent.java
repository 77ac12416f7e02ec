/*
 * Extracts the plain text of a file with Apache Tika so it can be indexed. init checks the file's
 * extension, picks TXTParser for "txt" and AutoDetectParser for everything else, and hands the
 * file to wordExport, which parses it into a body-text buffer. It then strips punctuation,
 * whitespace, digits and Latin letters from the result. Any parse failure yields an empty string.
 */
package cn.torrinia.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.parser.txt.TXTParser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class FileContent {
    private static String wordExport(final File filePath, final Parser parser) throws Exception {
        final Metadata metadata = new Metadata();
        // The handler's write limit caps the collected body text at 104857600 characters; a larger
        // document makes Tika throw, which init catches, returning an empty string.
        final ContentHandler contentHandler = new BodyContentHandler(104857600);
        final ParseContext parseContext = new ParseContext();
        // Passing the file name gives AutoDetectParser a hint for detecting the type from the
        // extension.
        metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, filePath.getName());
        // Registering the parser in the context lets Tika parse embedded documents with the same
        // parser.
        parseContext.set(Parser.class, parser);
        final InputStream inputStream = new FileInputStream(filePath);
        try {
            parser.parse(inputStream, contentHandler, metadata, parseContext);
        } finally {
            inputStream.close();
        }
        return contentHandler.toString();
    }

    public static String init(final File file) {
        final String name = file.getName();
        final String suffix = name.substring(name.lastIndexOf(".") + 1);
        final String text = "txtdocxpdfxlsx";
        String context = "";
        // This is a substring test, not an exact match: "doc", "xls" or "df" also pass, while
        // "pptx" does not. A name without a dot is tested as a whole, since lastIndexOf returns -1
        // and the substring starts at 0.
        if (text.contains(suffix)) {
            try {
                Parser parser = null;
                if (suffix.equalsIgnoreCase("txt")) {
                    parser = new TXTParser();
                } else {
                    parser = new AutoDetectParser();
                }
                context = wordExport(file, parser);
                // strip punctuation, whitespace, digits and Latin letters from the extracted text
                context = context.replaceAll("[<>{}|/%$#@~·`()?？_&（）+【】\t\n\r0-9A-Za-z,.!;，。；！“”:：、 -]", "");
            } catch (Exception ex) {
            }
        }
        return context;
    }
}
