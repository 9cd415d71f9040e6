package com.dornelio.tv.model;

/**
 * One live source of a channel; the definition label is shown in the stream list.
 */
public class Stream {
    private String url;
    /**
     * A display label only; nothing here interprets it.
     */
    private String definition;

    public Stream() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
