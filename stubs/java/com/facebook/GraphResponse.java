// Stand-in for the Facebook SDK: the response that comes with a Graph answer; it carries nothing.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
