/*
 * A single page of results from a paginated server reply, with the total count and the page
 * position. createFromSFSObject reads the paging fields and converts each element of the content
 * array using a caller-supplied ResultConstructor. This way one parser serves every result type.
 * The content is exposed only as a read-only list.
 */
package com.brasavo.smarty.sdk;

import androidx.annotation.NonNull;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class PaginatedResult<Result> {

    private int totalNumberOfResults;
    private int page;
    private int pageSize;
    private List<Result> content;

    // Creating from an SFSObject

    interface ResultConstructor<Result> {
        Result createFromSFSObject(@NonNull ISFSObject resultParams);
    }

    static <Result> PaginatedResult<Result> createFromSFSObject(@NonNull ISFSObject paginatedResultParams, @NonNull ResultConstructor<Result> resultConstructor) {

        // parse the result params
        List<Result> content = new ArrayList<>();
        // "total" counts results across all pages, not just this one. For example, total 45 with
        // pageSize 20 spans three pages, and the last one holds 5 items.
        int totalNumberOfResults = paginatedResultParams.getInt("total");
        int page = paginatedResultParams.getInt("page");
        int pageSize = paginatedResultParams.getInt("pageSize");
        ISFSArray contentParams = paginatedResultParams.getSFSArray("content");
        // Elements keep the order of the server array; if the constructor throws, the whole page
        // fails to parse.
        for (int i = 0; i < contentParams.size(); i++)
            content.add(resultConstructor.createFromSFSObject(contentParams.getSFSObject(i)));

        return new PaginatedResult<>(totalNumberOfResults, page, pageSize, content);

    }

    PaginatedResult(int totalNumberOfResults, int page, int pageSize, @NonNull List<Result> content) {
        this.totalNumberOfResults = totalNumberOfResults;
        this.page = page;
        this.pageSize = pageSize;
        // The wrapper is a read-only view, not a copy, so the list passed in must not be changed
        // afterwards.
        this.content = Collections.unmodifiableList(content);
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "{%s total: %d, page: %d, pageSize: %d, content: %s}",
                this.getClass().getSimpleName(),
                getTotalNumberOfResults(),
                getPage(),
                getPageSize(),
                getContent());
    }

    // Getters

    public int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<Result> getContent() {
        return content;
    }

}
