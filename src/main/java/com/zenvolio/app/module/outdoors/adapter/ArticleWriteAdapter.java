package com.zenvolio.app.module.outdoors.adapter;

import java.io.Serializable;

/**
 * The parts of a written article.
 */
public class ArticleWriteAdapter {

    /**
     * A part: type 1 a text, 3 an image (content JSON {"con": url}).
     */
    public static class Content implements Serializable {

        public int type;
        public String content;

        public Content(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }
}
