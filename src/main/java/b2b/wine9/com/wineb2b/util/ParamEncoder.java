package b2b.wine9.com.wineb2b.util;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Wraps a text value as a multipart part, for the @PartMap uploads.
 */
public class ParamEncoder {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static RequestBody encode(String value) {
        return RequestBody.create(TEXT, value);
    }
}
