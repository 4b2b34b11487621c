/*
 * Sends a form-encoded POST to the URL in the first argument, with the body built from the
 * remaining key=value arguments in their given order, and prints the reply read as a String.
 */
package org.garrora.spring.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class Example {

    public static void main(final String[] args) {
        final Map<String, String> form = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            // The limit of 2 keeps any further '=' inside the value; an argument with no '=' puts
            // a null value in the map.
            final String[] pair = args[i].split("=", 2);
            form.put(pair[0], pair.length > 1 ? pair[1] : null);
        }
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        final RestTemplate rest = new RestTemplate(List.of(new ObjectToUrlEncodedConverter(), new StringHttpMessageConverter()));
        System.out.println(rest.postForObject(args[0], new HttpEntity<>(form, headers), String.class));
    }
}
