/*
 * Seven Base64 pin strings, each ending in a newline, the same form that Base64.encodeToString
 * with flag 0 produces.
 */
package com.ge.commonframework.pinning;

public class PinHashes {

    public static final String [] pinHashes = {
            "j7FIs9l7nKDQyCe57ZJNQ2eJgYs=\n",
            "Nb4RY3Bk/ijbpLlryspMOadfd0w=\n",
            "lvzXv8W4nFFaWj9TRE5NY13xwNo=\n",
            "yJUTaAGXKAosVcP805D1OgU7yfs=\n",
            "T5x9IXmcrQ7YuQxXnxoCmeeQ84c=\n",
            "uwQZNn6YmMcAB+GSs4Q6JK2oh60=\n",
            "5OsNplTrPYYrx7ht3SmU9MZKT40=\n"
    };

}
