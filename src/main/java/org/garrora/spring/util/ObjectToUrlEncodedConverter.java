/*
 * Serializes an outgoing Spring HTTP body as application/x-www-form-urlencoded text, and never
 * reads one. write() has a Jackson ObjectMapper convert the object into a UrlEncodedWriter, so
 * each top-level property arrives through its any-setter and is appended as an encoded name=value
 * pair. The joined string is then written to the body as UTF-8 bytes.
 */
package org.garrora.spring.util;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class ObjectToUrlEncodedConverter implements HttpMessageConverter {

    /**
     * Charset used both for percent-encoding names and values and for turning the body into bytes.
     */
    private static final String Encoding = "UTF-8";
    private final ObjectMapper mapper;

    public ObjectToUrlEncodedConverter() {
        this(new ObjectMapper());
    }

    public ObjectToUrlEncodedConverter(ObjectMapper mapper) {
        this.mapper = mapper;
    }


    @Override
    public boolean canRead(final Class clazz, final MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(final Class clazz, final MediaType mediaType) {
        // Uses list equality, so a null media type gives false.
        return this.getSupportedMediaTypes().contains(mediaType);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return Collections.singletonList(MediaType.APPLICATION_FORM_URLENCODED);
    }

    @Override
    public Object read(final Class clazz, final HttpInputMessage inputMessage) throws HttpMessageNotReadableException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(final Object o, final MediaType contentType, final HttpOutputMessage outputMessage) throws HttpMessageNotWritableException {
        // A null body writes no bytes at all.
        if (o != null) {
            // convertValue serializes o and binds the result to UrlEncodedWriter; since that class
            // declares no properties, every top-level property reaches the any-setter.
            final String body = this.mapper.convertValue(o, UrlEncodedWriter.class).toString();
            try {
                outputMessage.getBody().write(body.getBytes(Encoding));
            } catch (final IOException e) {
                // write failures are ignored
            }
        }
    }


    // Jackson feeds each property of the converted object into write(), building a form-encoded body
    private static class UrlEncodedWriter {

        private final StringBuilder out = new StringBuilder();

        @JsonAnySetter
        public void write(final String name, final Object property) throws UnsupportedEncodingException {
            // Prefixes "&" to every pair but the first, so no separator leads or trails.
            if (this.out.length() > 0) {
                this.out.append("&");
            }
            this.out.append(URLEncoder.encode(name, Encoding)).append("=");
            // A null value keeps the name with an empty value, e.g. "a=".
            if (property != null) {
                // For {a:1, b:"x y"} this builds "a=1&b=x+y", since URLEncoder turns spaces into
                // '+'.
                this.out.append(URLEncoder.encode(property.toString(), Encoding));
            }
        }

        @Override
        public String toString() {
            return this.out.toString();
        }

    }
}
