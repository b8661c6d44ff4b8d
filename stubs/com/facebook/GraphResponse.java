// Stand-in for the Facebook SDK 4.x GraphResponse: holds the raw JSON of the stand-in answer.
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    /** The raw JSON of the answer. */
    @Override
    public String toString() {
        return rawResponse;
    }
}
