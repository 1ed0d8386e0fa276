/*
 * Feeds literal JSON to the parsers and to JSONUtils.consume, then checks either the models built
 * or the exception raised. The first test nests one GroupParser inside another to read a list of
 * lists, then passes in shapes that must be refused. The second covers how consume handles error,
 * msg and plain text, both with a parser and without one.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Category;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.parsers.CategoryParser;
import com.valdanor.groupon.parsers.GroupParser;
import com.valdanor.groupon.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JsonRulesTest extends AppTestCase {

	/**
	 * Passes only if parse throws JSONException. The AssertionError from fail(json) is not a
	 * JSONException, so it escapes, and its message shows the input that got through.
	 */
	private static void assertRejected(GroupParser<?> parser, String json) {
		try {
			parser.parse(new JSONObject(json));
			fail(json);
		} catch (JSONException expected) {
		}
	}

	@Test // rule: GroupParser nests arrays of arrays into groups, keeps "type", rejects a non-array value
	public void groupParserNestedAndNonArray() throws Exception {
		GroupParser<Group<Category>> nested = new GroupParser<>(new GroupParser<Category>(new CategoryParser()));
		Group<Group<Category>> g = nested.parse(new JSONObject(
				"{\"type\":\"cats\",\"list\":[[{\"id\":1,\"name\":\"美食\"},{\"id\":2}],[{\"id\":3}]]}"));
		assertEquals("cats", g.getType());
		assertEquals(2, g.size());
		assertEquals(2, g.get(0).size());
		assertEquals("美食", g.get(0).get(0).getName());
		assertEquals(Long.valueOf(3), g.get(1).get(0).getId());
		// Both inputs must throw. The first adds a numeric count beside list. The second gives a
		// one-level parser a list whose elements are arrays, where CategoryParser expects objects.
		assertRejected(nested, "{\"list\":[[{\"id\":1}]],\"count\":1}");
		assertRejected(new GroupParser<Category>(new CategoryParser()), "{\"list\":[[{\"id\":1}]]}");
	}

	@Test // rule: JSONUtils.consume turns "error", or a plain value where a parser wants an object, into a GrouponException and reads "msg" only as the first key
	public void consumeErrorAndMsg() throws Exception {
		try {
			// error wins even though the JSON also holds a category that could be parsed, and its
			// text becomes the exception message.
			JSONUtils.consume(new CategoryParser(), "{\"error\":\"密码错误\",\"category\":{\"id\":1}}");
			fail();
		} catch (GrouponException e) {
			assertEquals("密码错误", e.getMessage());
		}
		try {
			// A msg-only answer holds no object for the parser, so consume with a parser throws
			// here as well.
			JSONUtils.consume(new CategoryParser(), "{\"msg\":\"邮件已发送\"}");
			fail();
		} catch (GrouponException expected) {
		}
		assertEquals("西餐", ((Category) JSONUtils.consume(new CategoryParser(), "{\"category\":{\"id\":12,\"name\":\"西餐\"}}")).getName());
		// With no parser, consume returns msg only when msg is the first key. It returns null when
		// error comes first or when the text is not JSON at all.
		assertEquals("邮件已发送", JSONUtils.consume("{\"msg\":\"邮件已发送\"}"));
		assertNull(JSONUtils.consume("{\"error\":\"x\",\"msg\":\"邮件已发送\"}"));
		assertNull(JSONUtils.consume("邮件已发送"));
	}
}
