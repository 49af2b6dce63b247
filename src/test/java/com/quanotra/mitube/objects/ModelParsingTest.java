/*
 * Parses single-quoted JSON fixtures into the app's model objects and checks the fields they end
 * up with, from a want with nested actor, location, attachment, status and reply snapshots down to
 * notifications, shares, ActivityElement conversions and place search results. Several tests parse
 * twice into the same object to show that a second parse resets fields and lists rather than
 * merging with the first, and that failed input returns false with a fallback id.
 */
package com.quanotra.mitube.objects;

import static org.junit.Assert.*;

import com.quanotra.mitube.interfaces.LocSearch;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {
	/**
	 * One actor block spliced into the want, a reply and the sub reply, so each of them should
	 * parse the same actor name and id.
	 */
	private static final String ACTOR = "'actor':{'id':'u2','name':'Bob','photo':'p.jpg','level':'3'}";
	/**
	 * content and address carry extra spaces to show the parser trims them; the second reply
	 * snapshot has no actor and no attachment, so it shows the defaults.
	 */
	private static final String WANT = "{'id':'w1','created':'2026-01-02 03:04:05','content':'  Where? ','type':'instant',"
			+ "'url':'http://f','occurred':'o','due_time':30,'total_follows':4,'total_replies':2,'edit':1," + ACTOR + ","
			+ "'location':{'latitude':'25.0','longitude':'121.5','address':' Road 1 ','city':'Taipei','country':'TW','radius':'5','map':'m'},"
			+ "'attachment':{'id':'a1','media':'video','type':'video/mp4','url':'http://v','thumb_url':'http://t','total_views':7},"
			+ "'status_to_me':{'following':true,'reply_later':true,'reporting':false},"
			+ "'reply_snapshots':[{'id':'r1','content':'first','helpful':true,'sub_reply_count':2," + ACTOR + "},"
			+ "{'id':'r2','content':'second','edit':3,'status_to_me':{'reporting':true}}]}";

	/**
	 * Every fixture here uses single quotes, which MTJsonObject must accept for these tests to
	 * pass.
	 */
	private static MTJsonObject json(String s) throws Exception {
		return new MTJsonObject(s);
	}

	@Test
	public void wantWithReplies() throws Exception {
		Want w = new Want();
		assertTrue(w.getDataFromJSONObject(json(WANT)));
		assertEquals("w1", w._id);
		assertEquals("Where?", w._content);
		assertEquals("instant", w._type);
		assertEquals(30, w._due_time);
		assertEquals(4, w._followCount);
		assertEquals("Bob", w._actor._name);
		assertEquals("Road 1", w._address._address);
		assertEquals("Taipei", w._address._city);
		assertEquals("video", w._attachment._media);
		assertEquals(7, w._attachment._totalViews);
		assertTrue(w._statusToMe._following && w._statusToMe._replyLater);
		assertEquals(2, w._replyArrayList.size());
		Reply r1 = w._replyArrayList.get(0), r2 = w._replyArrayList.get(1);
		assertTrue(r1._helpful);
		assertEquals(2, r1._subReplyCount);
		assertEquals("u2", r1._actor._id);
		assertEquals("second", r2._content);
		assertEquals(3, r2._editCount);
		assertTrue(r2._statusToMe._reporting);
		// A reply with no attachment still gets one, whose media defaults to _A_T_PHOTO.
		assertEquals(Attachment._A_T_PHOTO, r2._attachment._media);

		// an unknown type is stored as "", and a new parse drops the old replies
		assertTrue(w.getDataFromJSONObject(json("{'id':'w2','type':'odd'}")));
		assertEquals("", w._type);
		assertTrue(w._replyArrayList.isEmpty());
		// The actor is reset as well: with no actor in the new JSON its name becomes an empty
		// string instead of keeping the old one.
		assertEquals("", w._actor._name);
	}

	@Test
	public void subReply() throws Exception {
		SubReply s = new SubReply();
		assertTrue(s.getDataFromJSONObject(json("{'id':'s1','content':' hi ','edit':2,'helpful':true," + ACTOR + "}")));
		assertEquals("hi", s._content);
		assertEquals("Bob", s._actor._name);
		assertTrue(s._helpful);
		// Null input fails and also resets the id to an empty string, so the id s1 from the
		// earlier parse is not kept.
		assertFalse(s.getDataFromJSONObject(null));
		assertEquals("", s._id);
	}

	@Test
	public void notificationsBySource() throws Exception {
		String post = "{'id':'p','content':'text','sub_reply':true,'reply_id':'r9'," + ACTOR + "}";
		Notification n = new Notification();
		// A numeric id is stored as the string 42; the source post type comes from the key that
		// holds the post, so want gives WANT, share gives SHARE, system gives SYSTEM and no post
		// gives an empty string.
		assertTrue(n.getDataFromJSONObject(json("{'id':42,'created':'c','type':'reply','actor':{'name':'Ann'},'want':" + post + "}")));
		assertEquals("42", n._id);
		assertEquals("Ann", n._actor._name);
		assertEquals("WANT", n._sourcePostType);
		assertTrue(n._sourcePost._isSubReply);
		assertEquals("r9", n._sourcePost._replyId);
		assertEquals("Bob", n._sourcePost._actor._name);

		assertTrue(n.getDataFromJSONObject(json("{'id':43,'type':'reply','share':" + post + "}")));
		assertEquals("SHARE", n._sourcePostType);
		assertTrue(n.getDataFromJSONObject(json("{'id':44,'type':'notify','system':{'content':'hello'}}")));
		assertEquals("SYSTEM", n._sourcePostType);
		assertEquals("hello", n._sourcePost._content);
		assertTrue(n.getDataFromJSONObject(json("{'id':45,'type':'follow'}")));
		assertEquals("", n._sourcePostType);

		// Without an id the parse fails even though the post is valid, and the id falls back to
		// -1; the next case shows a missing type fails too.
		assertFalse(n.getDataFromJSONObject(json("{'type':'follow','want':" + post + "}")));
		assertEquals("-1", n._id);
		assertFalse(n.getDataFromJSONObject(json("{'id':46}")));
	}

	@Test
	public void shareTypes() throws Exception {
		Share s = new Share();
		assertTrue(s.getDataFromJSONObject(json("{'id':'s1','type':'speedcam','subtype':'police','url':'u','total_replies':1,"
				+ "'reply_snapshots':[{'id':'r1'}]}")));
		// speedcam with subtype police is expected to give the value 32.
		assertEquals("speedcam", s._type.getType());
		assertEquals(32, s._type.getTypeValue());
		assertEquals(1, s._replyArrayList.size());

		// An unknown type falls back to general with no subtype and value 0, and the missing
		// reply_snapshots leave an empty list instead of the reply from the first parse.
		assertTrue(s.getDataFromJSONObject(json("{'id':'s2','type':'weather','subtype':'rain'}")));
		assertEquals("general", s._type.getType());
		assertEquals("", s._type.getSubType());
		assertEquals(0, s._type.getTypeValue());
		assertTrue(s._replyArrayList.isEmpty());

		// an unknown subtype of a known type keeps the type
		s._type.initShareType("traffic", "jam");
		assertEquals("traffic", s._type.getType());
		assertEquals("", s._type.getSubType());
	}

	@Test
	public void shareTypeValueRoundTrip() {
		// Every known type and subtype pair must survive encoding to an int and back; a type
		// without subtypes is tried with the empty subtype.
		for (ShareType.ShareTypeDesc d : ShareType.SHARE_TYPE) {
			String[] subs = (d.subType.length == 0) ? new String[] { "" } : d.subType;
			for (int j = 0; j < subs.length; j++) {
				int value = new ShareType(d.name, subs[j]).getTypeValue();
				ShareType back = new ShareType(value);
				assertEquals(d.name, back.getType());
				assertEquals(value, back.getTypeValue());
				assertEquals(subs[j], back.getSubType());
			}
		}
		// A negative value matches no known type and falls back to general.
		assertEquals("general", new ShareType(-5).getType());
	}

	@Test
	public void activityElementConversions() throws Exception {
		Want w = new Want();
		w.getDataFromJSONObject(json(WANT));
		ActivityElement e = new ActivityElement();
		// A stale _url is set first to show that fromWant overwrites it with an empty string.
		e._url = "old";
		e.fromWant(w);
		assertEquals("", e._url);
		Want back = e.getWant();
		assertEquals(w._id, back._id);
		assertEquals(w._type, back._type);
		assertEquals(w._followCount, back._followCount);
		// The reply list and the actor come back as the same objects, so a change made through the
		// element also shows in the original want.
		assertSame(w._replyArrayList, back._replyArrayList);
		assertSame(w._actor, back._actor);

		Share s = new Share();
		s.getDataFromJSONObject(json("{'id':'s1','type':'traffic','subtype':'heavy','url':'u','total_replies':3,'content':'c'}"));
		e.fromShare(s);
		// fromShare clears the want-only fields: no want type, zero follows and a null reply list.
		assertEquals("", e._want_type);
		assertEquals(0, e._followCount);
		assertNull(e._replyArrayList);
		Share sb = e.getShare();
		assertEquals("s1", sb._id);
		assertEquals("u", sb._url);
		// traffic with subtype heavy is expected as 21, so the share type survives the trip
		// through the element's fields.
		assertEquals(21, sb._type.getTypeValue());
		assertEquals(3, sb._replyCount);
	}

	@Test
	public void locSearch() {
		String ok = "{'status':'ok','results':[{'name':'Park','formatted_address':'1 Rd','geometry':{'location':{'lat':1.5,'lng':2.5}},"
				+ "'address_components':[{'types':['sublocality'],'long_name':'Sub'},{'types':['locality'],'long_name':'Taipei'},"
				+ "{'types':['country'],'short_name':'TW','long_name':'Taiwan'}]},"
				+ "{'name':'Zoo','formatted_address':'2 Rd','geometry':{'location':{'lat':3,'lng':4}},'address_components':[]}]}";
		// Results are keyed by position from 0; getPlaceByJson takes name and coordinates but
		// leaves cityName empty, while getResultByJson also reads city and country from
		// address_components by their types.
		Map<Integer, LocSearch> places = LocSearch.getPlaceByJson(ok);
		assertEquals(2, places.size());
		assertEquals("Park", places.get(0).placeName);
		assertEquals(2.5, places.get(0).coordinate.longitude, 0);
		assertEquals("", places.get(0).cityName);
		Map<Integer, LocSearch> results = LocSearch.getResultByJson(ok);
		assertEquals("Taipei", results.get(0).cityName);
		assertEquals("TW", results.get(0).countryName);
		// A result with an empty address_components list gets an empty city rather than failing.
		assertEquals("", results.get(1).cityName);
		assertEquals("2 Rd", results.get(1).formatAddress);

		// A ZERO_RESULTS status gives an empty map, and removing formatted_address from just one
		// result makes getResultByJson return no entries at all.
		assertTrue(LocSearch.getPlaceByJson("{'status':'ZERO_RESULTS','results':[]}").isEmpty());
		assertTrue(LocSearch.getResultByJson(ok.replace("'formatted_address':'2 Rd',", "")).isEmpty());
	}
}
