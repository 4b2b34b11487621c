/*
 * Tests the converter by posting a fixed Person through a RestTemplate bound to a mock server,
 * which fails the exchange unless the request body equals the expected string. The tests cover
 * default field names, names set by a caller's ObjectMapper, and which media types and directions
 * the converter accepts.
 */
package org.garrora.spring.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.util.List;

import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.mock.http.MockHttpOutputMessage;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

public class ObjectToUrlEncodedConverterTest {

    static class Person {
        public String fullName = "Zoë & a=b";
        public String city;
    }

    /**
     * The StringHttpMessageConverter is there so the plain-text "ok" reply can be read back as a
     * String, and the body expectation is set before the request is sent.
     */
    private static String post(final ObjectToUrlEncodedConverter converter, final String body) {
        final RestTemplate rest = new RestTemplate(List.of(converter, new StringHttpMessageConverter()));
        MockRestServiceServer.bindTo(rest).build().expect(content().string(body)).andRespond(withSuccess("ok", MediaType.TEXT_PLAIN));
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForObject("/form", new HttpEntity<>(new Person(), headers), String.class);
    }

    @Test
    public void postsBeanAsEncodedForm() {
        // The expected body shows UTF-8 percent-encoding with '+' for spaces, '&' and '=' escaped
        // so the value stays one field, and the null city written as an empty value.
        assertEquals("ok", post(new ObjectToUrlEncodedConverter(), "fullName=Zo%C3%AB+%26+a%3Db&city="));
    }

    @Test
    public void callersMapperNamesTheFields() {
        // No assertion is needed here, because a body that does not match makes the mock server
        // fail inside post.
        post(new ObjectToUrlEncodedConverter(new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)),
                "full_name=Zo%C3%AB+%26+a%3Db&city=");
    }

    @Test
    public void writesFormsOnlyAndNeverReads() {
        final ObjectToUrlEncodedConverter converter = new ObjectToUrlEncodedConverter();
        assertTrue(converter.canWrite(Person.class, MediaType.APPLICATION_FORM_URLENCODED));
        assertFalse(converter.canWrite(Person.class, MediaType.APPLICATION_JSON));
        assertFalse(converter.canRead(String.class, MediaType.APPLICATION_FORM_URLENCODED));
        assertThrows(UnsupportedOperationException.class, () -> converter.read(String.class, null));
        final MockHttpOutputMessage out = new MockHttpOutputMessage();
        // Writing null leaves the body empty and does not fail.
        converter.write(null, MediaType.APPLICATION_FORM_URLENCODED, out);
        assertEquals("", out.getBodyAsString());
    }
}
