/*
 * Builds and queries a Lucene index kept in the folder named index under the working directory,
 * covering every file below a chosen folder. One writer, opened on first indexing and kept open,
 * adds a document per file; the commit after each pass makes that pass visible. Searches reuse one
 * reader that is refreshed when the index has changed, and they return scores with stored paths,
 * best first. closeAll releases writer, reader and directory, after which deleteAllFilesOfDir can
 * remove the index files.
 */
package cn.torrinia.index;

import cn.torrinia.pojo.FileMessage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FileAnalyzer {
    private static final String INDEX_DIR = "index";
    /**
     * Smart Chinese analysis splits names, contents and queries into words, so the name 中国历史 can
     * match the query 中国.
     */
    private final Analyzer analyzer = new SmartChineseAnalyzer();
    private final Directory directory;
    private IndexWriter indexWriter;
    private DirectoryReader indexReader;
    private String createIndexDir;

    public FileAnalyzer() {
        try {
            this.directory = FSDirectory.open(Paths.get(INDEX_DIR));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isIndexExists() {
        try {
            return DirectoryReader.indexExists(this.directory);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setCreateIndexDir(final String createIndexDir) {
        this.createIndexDir = createIndexDir;
    }

    public void createIndex() {
        this.indexFiles(false);
    }

    public void update() {
        this.indexFiles(true);
    }

    private void indexFiles(final boolean update) {
        try {
            if (this.indexWriter == null) {
                // Lucene allows one open writer per index folder, so a second instance indexing
                // here while this one holds its writer fails with an IOException.
                this.indexWriter = new IndexWriter(this.directory, new IndexWriterConfig(this.analyzer));
            }
            // createIndexDir must be set first; a null value makes new File throw
            // NullPointerException.
            this.indexDir(new File(this.createIndexDir), update);
            this.indexWriter.commit();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void indexDir(final File dir, final boolean update) throws IOException {
        final File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable folder; then nothing is added, but
        // the commit still runs.
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (file.isDirectory()) {
                this.indexDir(file, update);
                continue;
            }
            final Document document = new Document();
            document.add(new TextField("fileName", file.getName(), Field.Store.NO));
            // The path is stored as one untokenised term, which lets updateDocument find an entry
            // by its exact path and lets searches return it.
            document.add(new StringField("filePath", file.getAbsolutePath(), Field.Store.YES));
            document.add(new TextField("fileContent", FileContent.init(file), Field.Store.NO));
            // update deletes any entry with the same path before adding, so a changed file keeps
            // one entry, whereas createIndex only adds and running it twice indexes each file
            // twice. Files removed from disk stay in the index either way.
            if (update) {
                this.indexWriter.updateDocument(new Term("filePath", file.getAbsolutePath()), document);
            } else {
                this.indexWriter.addDocument(document);
            }
        }
    }

    public List<FileMessage> searchIndex(final String text, final int n) {
        final List<FileMessage> list = new ArrayList<FileMessage>();
        try {
            if (!this.isIndexExists()) {
                return list;
            }
            if (this.indexReader == null) {
                this.indexReader = DirectoryReader.open(this.directory);
            }
            // openIfChanged gives null when nothing was committed since the reader opened;
            // otherwise the old reader is closed and replaced so that later commits show up.
            final DirectoryReader newReader = DirectoryReader.openIfChanged(this.indexReader);
            if (newReader != null) {
                this.indexReader.close();
                this.indexReader = newReader;
            }
            final IndexSearcher searcher = new IndexSearcher(this.indexReader);
            // Terms without a field search fileName, while fileContent:word targets contents; at
            // most n hits come back, ordered by score.
            for (final ScoreDoc scoreDoc : searcher.search(new QueryParser("fileName", this.analyzer).parse(text), n).scoreDocs) {
                final String filePath = searcher.storedFields().document(scoreDoc.doc).get("filePath");
                System.out.println("得分:" + scoreDoc.score + "-->" + filePath);
                list.add(new FileMessage(scoreDoc.score, filePath));
            }
        } catch (final ParseException e) {
            System.out.println(e.getMessage());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    public void closeAll() throws IOException {
        if (this.indexWriter != null) {
            this.indexWriter.close();
        }
        if (this.indexReader != null) {
            this.indexReader.close();
        }
        // The directory is closed last, so this instance cannot be used again afterwards.
        this.directory.close();
    }

    public void deleteAllFilesOfDir() {
        // Deletes only the plain files directly inside the index folder, by path; the tests call
        // it after closeAll so that nothing still holds them open.
        final File[] files = new File(INDEX_DIR).listFiles();
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }
}
