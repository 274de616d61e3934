/*
 * Holds received message parts grouped by their timestamp key until the group is complete. Text is
 * rebuilt by sorting a group's parts by part number. The sender of the first stored part is reused
 * for every later part of the group. A group is dropped once its part count equals the announced
 * total.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.util.MultiValueMap;

import java.util.Collections;
import java.util.List;

public class MultiPartBuffer {

	private MultiValueMap<Long, Part> parts = new MultiValueMap<Long, Part>();

	private class Part implements Comparable {
		String content, sender;
		int sequence;

		Part ( int sequence, String content, String sender ) {
			this.sequence = sequence;
			this.content = content;
			this.sender = sender;
		}

		@Override
		public int compareTo(Object other) {
			Part p = (Part)other;
			// Ascending by part number, so part 1 comes before part 2.
			return sequence - p.sequence;
		}

	}

	public void clearIfComplete ( Long ts, int totalParts ) {
		List<Part> partList = parts.getValues ( ts );
		// Repeated parts also count, so the group is removed only when the size exactly matches
		// the total.
		if ( partList.size () == totalParts  )
		{
			parts.remove ( ts );
		}
	}

	public String getFirstSender ( String sender, long ts ) {
		List<Part> partList = parts.getValues ( ts );
		if ( partList == null || partList.size () == 0 )
		{
			return sender;
		}
		return partList.get(0).sender;
	}

	public String assembleContent ( Long ts ) {
		List<Part> partList = parts.getValues ( ts );
		// Sorts the stored list itself, so later calls see the parts in order.
		Collections.sort ( partList );
		StringBuilder builder = new StringBuilder();
		for ( Part part : partList )
		{
			builder.append ( part.content );
		}
		return builder.toString ();
	}

	public void addPart ( Long ts, int sequence, String content, String sender ) {
		parts.put(ts, new Part(sequence, content, sender));
	}
}
