/*
 * Starts the application on a random port against an in-memory MongoDB server, then issues HTTP
 * requests or direct log calls and reads the resulting program_log documents back. Each test finds
 * its record by a distinct servletPath or message.
 */
package com.gitee;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.data.mongodb.core.query.Criteria.where;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.*;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.*;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.context.request.*;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "logging.level.org.springframework.web=DEBUG")
class MongoAppenderTest
{
    /**
     * A static initializer binds to a free port at class load, before the Spring context reads the
     * URI below.
     */
    static int mongoPort = new MongoServer(new MemoryBackend()).bind().getPort();

    @Autowired
    TestRestTemplate rest;

    @Autowired
    MongoTemplate mongo;

    @DynamicPropertySource
    static void mongoUri(DynamicPropertyRegistry registry)
    {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://localhost:" + mongoPort + "/test");
    }

    Document find(String key, Object value)
    {
        // Returns null when nothing matches, which the last test relies on.
        return mongo.findOne(Query.query(where(key).is(value)), Document.class, "program_log");
    }

    @Test
    void getKeepsQueryForwardedIpAndCookies()
    {
        HttpHeaders headers = new HttpHeaders();
        // The proxy chain has two hops, so the stored ip must be only the first.
        headers.add("X-Forwarded-For", "203.0.113.7, 198.51.100.1");
        headers.add("Cookie", "session=abc");
        rest.exchange("/anything?a=1", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        Document log = find("servletPath", "/anything");
        assertEquals("GET", log.get("method"));
        assertEquals("a=1", log.get("param"));
        assertEquals("203.0.113.7", log.get("ip"));
        assertTrue(log.getString("cookiesJsonArrayStr").contains("session"));
    }

    @Test
    void postKeepsParameterMapAndRemoteIp()
    {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("name", "tom");
        rest.postForEntity("/form", form, String.class);
        Document log = find("servletPath", "/form");
        // The form body comes back as a map of names to value lists, not as a query string.
        assertEquals("{\"name\":[\"tom\"]}", log.get("param"));
        // No forwarding header here, so the loopback remote address is kept.
        assertEquals("127.0.0.1", log.get("ip"));
    }

    @Test
    void throwableIsStoredOnlyInsideRequest()
    {
        // Binds a mock request to this thread so a log call outside any HTTP exchange counts as
        // inside a request.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", "/job")));
        LoggerFactory.getLogger("job").error("failed {}", "job", new IllegalStateException("broken"));
        RequestContextHolder.resetRequestAttributes();
        // No request is bound any more, so this error must store no document.
        LoggerFactory.getLogger("job").error("outside");
        Document log = find("message", "failed job");
        assertEquals("ERROR", log.get("level"));
        // (?s) lets .* cross line breaks, since the trace spans many lines.
        assertTrue(log.getString("stackTrace").matches("(?s)failed.*IllegalStateException: broken.*"));
        assertNull(find("message", "outside"));
    }
}
