/*
 * Immutable search hit that pairs a Lucene score with the stored absolute path of the matching
 * file.
 */
package cn.torrinia.pojo;

public class FileMessage {
    private final float score;
    private final String filePath;

    public FileMessage(final float score, final String filePath) {
        this.score = score;
        this.filePath = filePath;
    }

    public float getScore() {
        return this.score;
    }

    public String getFilePath() {
        return this.filePath;
    }
}
