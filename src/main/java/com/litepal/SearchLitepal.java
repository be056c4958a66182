/*
 * LitePal model with one stored field, name; saving and querying come from DataSupport.
 */
package com.litepal;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史（LitePal 存储）
 */
public class SearchLitepal extends DataSupport {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
