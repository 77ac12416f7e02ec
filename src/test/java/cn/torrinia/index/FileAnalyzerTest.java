/*
 * Before each test, indexes a temporary folder holding 中国历史.txt at the top and 天气预报.txt in a
 * subfolder. The tests then check name searches, content searches, updates and deletion through
 * searchIndex results. The index lives in the shared index folder, so setUp and tearDown delete it
 * to keep the tests independent.
 */
package cn.torrinia.index;

import cn.torrinia.pojo.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileAnalyzerTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private FileAnalyzer fileAnalyzer;

    private File write(final String name, final String text) throws Exception {
        final File file = new File(this.folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private List<String> paths(final String query) {
        final List<String> paths = new ArrayList<String>();
        for (final FileMessage message : this.fileAnalyzer.searchIndex(query, 100)) {
            paths.add(message.getFilePath());
        }
        return paths;
    }

    @Before
    public void setUp() throws Exception {
        // A throwaway instance clears any index left by an earlier run before the test asserts
        // that none exists.
        new FileAnalyzer().deleteAllFilesOfDir();
        this.write("中国历史.txt", "长城很长");
        this.write("资料/天气预报.txt", "中国北京今天下雨");
        this.fileAnalyzer = new FileAnalyzer();
        assertFalse(this.fileAnalyzer.isIndexExists());
        this.fileAnalyzer.setCreateIndexDir(this.folder.getRoot().getPath());
        this.fileAnalyzer.createIndex();
    }

    @After
    public void tearDown() throws Exception {
        // Closing first releases the files so that the following delete can remove them.
        this.fileAnalyzer.closeAll();
        this.fileAnalyzer.deleteAllFilesOfDir();
    }

    @Test
    public void createIndexCoversSubfoldersAndIsSeenAtStart() throws Exception {
        // A new instance sees the committed index on disk, and 天气 finds the subfolder's file by
        // its name.
        assertTrue(new FileAnalyzer().isIndexExists());
        assertEquals(1, this.paths("天气").size());
    }

    @Test
    public void searchesFileNamesByDefaultBestFirst() throws Exception {
        this.write("中国.txt", "");
        this.fileAnalyzer.update();
        final List<FileMessage> list = this.fileAnalyzer.searchIndex("中国", 100);
        // 中国 is in the names of 中国.txt and 中国历史.txt; 天气预报.txt has it only in its content, so it is
        // not counted.
        assertEquals(2, list.size());
        assertEquals(new File(this.folder.getRoot(), "中国.txt").getAbsolutePath(), list.get(0).getFilePath());
        // The test expects the shorter name to score higher and come first.
        assertTrue(list.get(0).getScore() > list.get(1).getScore());
    }

    @Test
    public void searchesContentsOfTxtAndDocx() throws Exception {
        final XWPFDocument document = new XWPFDocument();
        document.createParagraph().createRun().setText("Word文档里的长江");
        final FileOutputStream out = new FileOutputStream(new File(this.folder.getRoot(), "文档.docx"));
        document.write(out);
        out.close();
        this.fileAnalyzer.update();
        assertEquals(1, this.paths("fileContent:北京").size());
        assertEquals(1, this.paths("fileContent:长江").size());
        // 长江 appears only inside the docx content, so the default name search finds nothing.
        assertEquals(0, this.paths("长江").size());
    }

    @Test
    public void updateFindsNewAndChangedFilesOnce() throws Exception {
        this.write("新闻联播.txt", "");
        final File changed = this.write("中国历史.txt", "黄河很长");
        this.fileAnalyzer.update();
        assertEquals(1, this.paths("新闻").size());
        // update replaces the rewritten file's entry by path, so its name still matches once and
        // its old content 长城 is gone.
        assertEquals(1, this.paths("中国历史").size());
        assertEquals(changed.getAbsolutePath(), this.paths("fileContent:黄河").get(0));
        assertEquals(0, this.paths("fileContent:长城").size());
    }

    @Test
    public void deleteRemovesIndexThatCanBeMadeAnew() throws Exception {
        this.fileAnalyzer.closeAll();
        this.fileAnalyzer.deleteAllFilesOfDir();
        // The temporary folder still holds its file and its subfolder; only the index folder was
        // cleared.
        assertEquals(2, this.folder.getRoot().list().length);
        this.fileAnalyzer = new FileAnalyzer();
        assertFalse(this.fileAnalyzer.isIndexExists());
        // With no index, search returns an empty list instead of failing.
        assertEquals(0, this.paths("中国").size());
        this.fileAnalyzer.setCreateIndexDir(this.folder.getRoot().getPath());
        this.fileAnalyzer.createIndex();
        // Only 中国历史.txt has 中国 in its name.
        assertEquals(1, this.paths("中国").size());
    }

    @Test
    public void emptyQueryGivesEmptyList() {
        // An empty query yields an empty list rather than an exception.
        assertEquals(0, this.paths("").size());
    }
}
