/*
 * Keeps a saved list of SIP instant-message and group-event transactions and resends each one from
 * a background thread until it is marked successful. sendText and sendGroupEvent build outgoing
 * entries, and handleIncoming parses raw packets into entries. Entries are matched by Call-ID, and
 * SIPProvider is called back as transactions progress. addToQueue replaces any entry with the same
 * Call-ID, writes the whole list to a private file and interrupts the thread. run() then wakes,
 * walks a copy of the list from newest to oldest and sends every entry still pending. Received
 * message parts are grouped by timestamp in a MultiPartBuffer and joined into one text.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.newMessaging.Message.MessageStatus;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageQueue extends Thread {

	/**
	 * Static, so the limit is shared by every queue. It rises whenever the list grows past it,
	 * including when a larger list is loaded from the file.
	 */
	private static int maxQueueSize = 100;
	/**
	 * Largest number of characters sent in one part by sendText.
	 */
	private static final int MAX_MESSAGE_SIZE = 425;
	/**
	 * Volatile because stopProcessing clears it on another thread while run() loops on it.
	 */
	private volatile boolean running = false;
	private Context context;
	private List<Message> queue;
	/**
	 * Kept by hand next to queue.size(). Each add and remove in addToQueue must adjust it, or the
	 * trimming threshold drifts.
	 */
	private int queueSize;
	private SIPProvider sipProvider;
	/**
	 * Raised once for each outgoing part or group event, so entries built by this instance get
	 * increasing numbers.
	 */
	private int sequenceNumber;
	private MultiPartBuffer multiPartStore;
	/**
	 * Scratch buffer reused for each multipart header read in handleIncoming.
	 */
	private ByteArray multiPartHeader = new ByteArray();
	
	public MessageQueue(Context context, SIPProvider sipProvider){
		this.context = context;
		multiPartStore = new MultiPartBuffer();
		this.sipProvider = sipProvider;
		// Any failure while loading the saved queue is swallowed, so a missing or unreadable
		// file just starts an empty queue; the file is closed either way.
		try (FileInputStream file = context.openFileInput("MSG_QUEUE.txt");
				ObjectInputStream inputStream = new ObjectInputStream(file)) {
			queue = (List<Message>) inputStream.readObject();
		} catch (Exception e) {
		}
		// A failed or missing load leaves queue null, so a fresh synchronized list is used
		// instead.
		if (queue == null) {
			queue = Collections.synchronizedList(new ArrayList<Message>());
		}
		queueSize = queue.size();
		// Raises the limit so a saved list longer than 100 is not trimmed on the next add.
		if (queueSize > maxQueueSize)
		{
			maxQueueSize = queueSize;
		}
	}
	
	/**
	 * Only one entry per Call-ID is kept: an older match is removed and the new object goes to the
	 * end. The end is the first place run() looks. If the list is full, successful entries are
	 * dropped from the front, then the list is saved and the worker is woken.
	 */
	private synchronized void addToQueue ( Message message )
	{
		String callIDKey = message.getCallID();
		int existsAt = -1;
		for ( int i = 0; i < queue.size (); i++ )
		{
			Message storedMessage = queue.get ( i );
			String callID = storedMessage.getCallID ();
			if ( callID.equals ( callIDKey ) )
			{
				existsAt = i;
				break;
			}
		}
		if (existsAt != -1) {
			queue.remove(existsAt);
			queueSize--;

		}
		// Worked case: limit 100, size 100, no duplicate. The first successful entry is removed,
		// size 99 is below 100 so the loop stops, and the limit becomes 99. After the add, size
		// and limit are both 100. If no entry is successful, nothing is removed and the limit
		// grows to 101.
		if ( queueSize >= maxQueueSize)
		{
			for ( int i = 0; i < queue.size(); i++ ) {
				Message storedMessage = queue.get ( i );
				if ( storedMessage.isSuccessful )
				{
					queue.remove(i);
					queueSize --;
					if ( queueSize < 100 )
					{
						break;
					}
				}
			}
			maxQueueSize = queueSize;
		}
		queueSize ++;
		queue.add(message);
		if ( queueSize > maxQueueSize)
		{
			maxQueueSize = queueSize;
		}
		// Each add rewrites the whole list to storage, so persisted state follows every change
		// made here.
		saveQueue ();
		// Wakes run() from its long idle sleep so the new entry is sent promptly.
		interrupt();
        Log.i("tomas", "bal sal queue size "+ maxQueueSize + " crnt size "+ queueSize +" exists "+ existsAt );
    }
	
	/**
	 * Splits the text into parts of at most 425 characters and queues each as its own IM_SEND
	 * transaction. It then reports one combined message to SIPProvider.
	 */
	public void sendText(String number, String text, long timeStamp, boolean isgroup) {
		number = new String(number);
		text = new String ( text );
		// Ceiling division. 900 characters gives (900 + 424) / 425 = 3 parts, of 425, 425 and 50
		// characters.
		int multiPartCount = (text.length() + MAX_MESSAGE_SIZE - 1)
                / MAX_MESSAGE_SIZE;
		ArrayList<String> bodies = new ArrayList<String>(multiPartCount);
		for (int i = 0; i < text.length(); i += MAX_MESSAGE_SIZE) {
			bodies.add(text.substring(i,
					Math.min(text.length(), i + MAX_MESSAGE_SIZE)));
		}
		
		ArrayList<Message> messages = new ArrayList<Message>();
		boolean isMultiPart = bodies.size() > 1;
		int partNumber = 0;
		// Every part of one text carries the same timestamp. The receive side groups parts by
		// timestamp.
		long time = timeStamp;
		for (String body : bodies) {
			Message m = new Message();
			// Call-ID is the current millis plus the username; parts made in the same millisecond
			// take the next free millisecond, so addToQueue keeps them all.
			m.setCallID(generateCallId(sipProvider.getUsername()));
			m.setFromUser(sipProvider.getUsername());
			ByteArray tag = new ByteArray();
			tag.append("111");
			sipProvider.appendUniqueSuffix(tag);
			m.setFromTag(tag.toString());
                        m.setMsgContent ( body );
			m.setMsgStatus(MessageStatus.IM_SEND_TRYING);
			m.setMsgType(MessageType.IM_SEND);
			// Each part gets its own sequence number.
			m.setSequenceNumber(++ sequenceNumber );
			m.setTimeStamp(time);
			m.setToTag(sipProvider.getToTag());
			m.setUser(number);
			if ( isgroup ) {
				m.setGroupId(number);			
			}
			
			ByteArray branch = new ByteArray();
			branch.append("z9hG4bK21584");
			sipProvider.appendUniqueSuffix(branch);
			m.setBranch(branch.toString());
			
			if (isMultiPart) {
				m.multiPart = true;
				// Part label such as "2/3", numbered from 1.
				m.multiPartNumber = ""+ (++partNumber) + "/" +  bodies.size();
			}
			messages.add(m);
		}
		StringBuilder builder = new StringBuilder ();
		for ( Message m : messages )
		{
			addToQueue ( m );
			// Joining the part bodies rebuilds the full text for the merged report.
			builder.append(m.getMsgContent());
		}
		startProcessing();
		// An empty text makes no parts, so there is nothing to report.
		if (messages.isEmpty())
			return;
		// The report reuses the first part's Call-ID, tags and timestamp, with the whole text as
		// its content.
		Message mergedFeedback = messages.get(0).clone();
		mergedFeedback.setMsgContent(builder.toString());

		sipProvider.onTextMessageSent(mergedFeedback, text);
	}
	
	/**
	 * Queues one group control message. A null status or type leaves the Message default in place.
	 */
	public void sendGroupEvent(String number, String name,
			String groupId, String members, MessageStatus messageStatus, MessageType messageType) {
		
		++ sequenceNumber;
		Message m = new Message();
		m.setCallID(generateCallId(sipProvider.getUsername()));
		m.setFromUser(sipProvider.getUsername());
		ByteArray tag = new ByteArray();
		tag.append("111");
		sipProvider.appendUniqueSuffix(tag);
		m.setFromTag(tag.toString());
		if ( messageStatus != null) {
			m.setMsgStatus(messageStatus);
		}
		if ( messageType != null) {
			m.setMsgType(messageType);
		}
		m.setSequenceNumber(sequenceNumber);
		m.setTimeStamp(System.currentTimeMillis());
		m.setToTag(sipProvider.getToTag());
		m.setUser(number);
		m.setGroupId(groupId);
		m.setGroupName(name);
		m.setGroupMembers(members);
		
		ByteArray branch = new ByteArray();
		branch.append("z9hG4bK21584");
		sipProvider.appendUniqueSuffix(branch);
		m.setBranch(branch.toString());
		
		addToQueue ( m );
		startProcessing();
	}

	/**
	 * Returns the queued entry with this Call-ID if there is one. Such an entry only has its group
	 * id replaced, and only when the given id is non-empty; the other arguments are ignored.
	 * Otherwise it builds a new entry from the arguments but does not add it to the queue. groupId
	 * and groupName must be non-null.
	 */
	private Message findOrCreateMessage(String from, String to, String fromTag, String toTag, String branch,
			String callID, String txt, long ts, int seq, MessageType mType, MessageStatus messageStatus, 
			String groupId, String groupName, String groupMembers) {
		Message message = null;
		// Iterates over a copy so other threads may change the list meanwhile.
		List<Message> msgs = new ArrayList<Message>(queue);
		for (Message m : msgs) {
			if ( m.getCallID ().equals ( callID ) )
			{
				message = m;
				if ( groupId.length() != 0)
				{
					m.setGroupId(groupId);
				}
				return message;
			}
		}
			
		message = new Message();
		
		message.setCallID(callID);
		message.setFromUser(from);
		message.setFromTag(fromTag);
		message.setMsgContent(txt);
		message.setSequenceNumber(seq);
		message.setTimeStamp(ts);
		message.setToTag(toTag);
		message.setMsgType(mType);
		message.setBranch(branch);
		message.setUser(to);
		
		if ( groupId.length() != 0 )
 		{
			message.setGroupId(groupId);			
		}
		if ( groupName.length () != 0 )
		{
			message.setGroupName(groupName);
		}
		message.setGroupMembers(groupMembers);
		if (messageStatus != null)
			message.setMsgStatus(messageStatus);
		
		return message;
	}
	
	private static long lastCallIdTime;

	public static synchronized String generateCallId(String from) {
		StringBuilder callId = new StringBuilder();
		// Call-IDs stay unique within the process. If the last time was 1000 and the clock still
		// reads 1000, the next ID uses 1001.
		lastCallIdTime = Math.max(System.currentTimeMillis(), lastCallIdTime + 1);
		callId.append(Long.toString(lastCallIdTime));
		callId.append(from);
		return callId.toString();
	}
	
	/**
	 * Scratch buffers shared by every parse. They are used only inside the synchronized block
	 * below, and each field read resets them first.
	 */
	ByteArray headerBuffer = new ByteArray(1400);
	ByteArray bodyBuffer = new ByteArray(2000);
	/**
	 * Pulls the SIP headers and body out of a raw packet and finds or creates the matching entry.
	 * It then updates that entry according to msgType. The result is the entry, or null when a
	 * reply or ACK refers to no queued Call-ID.
	 */
	public Message handleIncoming ( ByteArray buffer, int seq, MessageType msgType, MessageStatus messageStatus) {
		synchronized (this) {
			String to, from, fromTag, toTag, branch, callID, txt, groupId, groupName, groupMembers ;
			long ts;
			int contentLength;
			String contentLengthValue;
			txt = "";
			headerBuffer.reset ();
			bodyBuffer.reset ();
			
			buffer.getStrValueUptoSlashR("Call-ID: ", headerBuffer, 150);
			callID = headerBuffer.toString();
			
			headerBuffer.reset ();
			bodyBuffer.reset ();
			buffer.getStrValueUptoSlashR("From:", headerBuffer, 500);
			headerBuffer.getStrValueUptoSlashR("tag=", bodyBuffer, 74);
			fromTag = bodyBuffer.toString();
		    
			headerBuffer.reset ();
			bodyBuffer.reset ();
			buffer.getStrValueUptoSlashR("To:", headerBuffer, 500);
			headerBuffer.getStrValueUptoSlashR("tag=", bodyBuffer, 74);
			// A To header without a tag gets a locally made one: "555" plus two unique suffixes.
			if (bodyBuffer.isEmpty ())
			{
				bodyBuffer.append("555");
				sipProvider.appendUniqueSuffix ( bodyBuffer );
				sipProvider.appendUniqueSuffix ( bodyBuffer );
			}
			toTag = bodyBuffer.toString();
		    
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR("branch=", headerBuffer, 99);
			branch = headerBuffer.toString();
		    
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR("Timestamp: ", headerBuffer, 150 );
			// A missing or non-numeric Timestamp falls back to the local clock. Multipart grouping
			// then relies on that value.
			if ( headerBuffer.isEmpty() == false ) {
				try {
					ts = Long.parseLong( headerBuffer.toString().trim() );
				} catch ( NumberFormatException e )
				{
					ts = System.currentTimeMillis();
				}
			} else
			{
				ts = System.currentTimeMillis();
			}
		    
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR("Content-Length: ", headerBuffer, 150 );
			contentLengthValue = headerBuffer.toString();
			Log.i("MobileDialer", "Content Length: " + contentLengthValue);
			bodyBuffer.reset ();
			bodyBuffer.copy ( buffer );
			try {
				contentLength = Integer.parseInt(contentLengthValue.trim());
				if (contentLength > 0) {
					// Skips to just after the Content-Length line and the blank line after it, so
					// the header must be the last one. For "Content-Length: 5\r\n\r\nhello" the
					// offset is the marker position + 16 + 1 + 4, which lands on "hello", and 5
					// bytes are copied.
					bodyBuffer.forward ( bodyBuffer.iTelStrstr("Content-Length: ")+"Content-Length: ".length() +contentLengthValue.length() + 4);
					headerBuffer.reset ();
					headerBuffer.append( bodyBuffer, contentLength);
					Log.i("MobileDialer", "Message Content: temp: " + bodyBuffer);
					try {
						txt = new String(headerBuffer.getBytes(), "UTF-8");
					} catch (Exception e2) {
						txt = new String(headerBuffer.getBytes());
					}
					Log.i("MobileDialer", "Message Content: " + txt);
				}
			}
			catch (Exception e) {
				bodyBuffer.reset ();
				buffer.getStrValueUptoSlashR ( "\r\n\r\n", bodyBuffer, 1000 );
				try {
					txt = new String( bodyBuffer.getBytes(), "UTF-8");
				} catch (Exception e2) {
					txt = new String( bodyBuffer.getBytes());
				}
				Log.i("MobileDialer", "Message Content2: " + txt);
			}
                    
			headerBuffer.reset ();
			bodyBuffer.reset ();
			// Keeps only the user part of the SIP URI, the text before '@'.
			buffer.getStrValueUptoSlashR("To: <sip:", headerBuffer, 150 );
			int index = headerBuffer.iTelStrstr("@");
			bodyBuffer.append(headerBuffer, index);
			to = bodyBuffer.toString();

			headerBuffer.reset ();
			bodyBuffer.reset ();
			buffer.getStrValueUptoSlashR("From: <sip:" , headerBuffer, 150 );
			index = headerBuffer.iTelStrstr("@");
			bodyBuffer.append(headerBuffer, index);
			from = bodyBuffer.toString();
			
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR("X-GroupID: ", headerBuffer, 150 );
			groupId = headerBuffer.toString();
			
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR( "Subject: ", headerBuffer, 150 );
			groupName = headerBuffer.toString();
			headerBuffer.reset ();
			buffer.getStrValueUptoSlashR("X-Members: ", headerBuffer, 1000 );
			groupMembers  = headerBuffer.toString();
                        
			// Checked before findOrCreateMessage, because that call returns a new entry when the
			// Call-ID is not queued.
			boolean exists = false;
			List<Message> msgs = new ArrayList<Message>(queue);
			for (Message m : msgs) {
				if (m.getCallID().equals(callID)) {
					exists = true;
				}
			}
                                    
			Message message = findOrCreateMessage(from, to, fromTag, toTag, branch, callID, txt, ts, seq, msgType, messageStatus, groupId, groupName, groupMembers);
                                    
			switch (msgType) {
			case IM_RECV:
				// Callbacks fire only for the first copy of a message. A repeated packet is still
				// queued again, so a reply is sent again.
				if ( exists == false )
				{
					if ( buffer.iTelStrstr("X-iTelMultiPartIM: ") != -1 )
					{
						multiPartHeader.reset();
						buffer.getStrValueUptoSlashR("X-iTelMultiPartIM: ", multiPartHeader, 1000);
						// The header value has the form "index/total". Anything else leaves both
						// as 0.
						String[] split = multiPartHeader.toString().split("/");
						int partIndex = 0, total = 0;
						if ( split.length == 2 ) {
							try {
								partIndex = Integer.parseInt(split[0].trim());
								total = Integer.parseInt(split[1].trim());
							} catch ( NumberFormatException e ) {
								partIndex = 0;
								total = 0;
							}
						}
						// Later parts are reported under the Call-ID of the first stored part, so
						// the listener sees one growing message. The content is all parts received
						// so far, in order.
						callID = multiPartStore.getFirstSender(callID, ts);
						multiPartStore.addPart(ts, partIndex, txt, callID);
						message.msgContent = multiPartStore.assembleContent(ts);
						multiPartStore.clearIfComplete(ts, total);
						
					}
					Log.i("tomas", "from lukas vai "+ ts +" "+ callID);
					sipProvider.onMessageReceived(callID, message);
				}
				// Left pending so run() sends the reply for it.
				message.isSuccessful = false;
				addToQueue ( message );
				Log.i("tomas", "tomas noob got message" + message.msgContent + " caller id "+ message.callID );
				break;
			case IM_100_TRYING:
				if ( exists == false )
				{
					return null;
				}
				// Only a queued outgoing IM_SEND accepts 100 Trying. After this its type is
				// IM_100_TRYING, so a repeated 100 returns null here.
				if ( exists == true && message.msgType != MessageType.IM_SEND )
				{
					return null;
				}
				if ( message.msgType != MessageType.IM_100_TRYING )
				{
					sipProvider.sendResponse ( message.getCallID (), (short)100, message.getGroupId ().length() != 0);
				}
				message.msgType = MessageType.IM_100_TRYING;
				// Marking it successful stops run() from resending the original message.
				message.isSuccessful = true;
				Log.i("tomas", "tomas noob got " + msgType + " for " + message.msgContent + " caller id "+ message.callID );
				break;
			case IM_200_OK_RECV:
				// Each group operation's callback fires only once. The isSuccessful flag guards it
				// and also stops the resends.
				if ( message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE )
				{
					if ( message.isSuccessful == false )
					{
						sipProvider.onGroupCreated(message.getFromUser(), message.getCallID(), message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 1);
						message.isSuccessful = true;
					}
				} else if ( message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE )
				{
					if ( message.isSuccessful == false )
					{
						sipProvider.onGroupSubjectChanged(message);
						message.isSuccessful = true;
					}
				} else if ( message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD )
				{
					if ( message.isSuccessful == false )
					{
						sipProvider.onGroupMembersAdded(message);
						message.isSuccessful = true;
					}
				} else if ( message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE )
				{
					if ( message.isSuccessful == false )
					{
						sipProvider.onGroupMembersRemoved(message);
						message.isSuccessful = true;
					}
				} else if ( message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY )
				{
					int isCreator = 0;
					headerBuffer.reset ();
					// The caller counts as creator when the X-GroupCreator value equals the local
					// username.
					if ( buffer.getStrUptoSlashR( "X-GroupCreator: ", headerBuffer, 150 ) ){
						headerBuffer.forward ( "X-GroupCreator: ".length () );
						if ( headerBuffer.toString().equals ( sipProvider.getUsername() ) ) {
						    isCreator = 1;
						}
					}
					sipProvider.onGroupInfoReceived(message.getCallID(), message.getGroupId(), groupName, groupMembers, isCreator);
					message.isSuccessful = true;
				} else {
					// For an ordinary message the 200 response is sent once. The entry is then
					// turned into a pending IM_ACK_SEND, which run() sends once and marks
					// successful.
					if ( message.msgType != MessageType.IM_ACK_SEND )
					{
						sipProvider.sendResponse ( message.getCallID (), msgType == MessageType.IM_200_OK_RECV ? (short)200 : (short)404, message.getGroupId ().length() != 0);
					}
					message.msgType = MessageType.IM_ACK_SEND;
					message.isSuccessful = false;
					addToQueue ( message );
					Log.i("tomas", "tomas noob got " + msgType + " for " + message.msgContent + " caller id "+ message.callID );
				}
				break;
			case IM_404_RECV:
				if ( message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE
						|| message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE
						|| message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD
						|| message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE
						|| message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY )
				{
					// A rejected group operation is simply marked done, with no callback.
					message.isSuccessful = true;
				} else {
					if ( message.msgType != MessageType.IM_ACK_SEND )
					{
						sipProvider.sendResponse ( message.getCallID (), msgType == MessageType.IM_200_OK_RECV ? (short)200 : (short)404, message.getGroupId ().length() != 0);
					}
					message.msgType = MessageType.IM_ACK_SEND;
					message.isSuccessful = false;
					addToQueue ( message );
					Log.i("tomas", "tomas noob got " + msgType + " for " + message.msgContent + " caller id "+ message.callID );
				}
				break;
			case IM_ACK_RECV:
				// Set before the existence check, but an unknown Call-ID returns null with an
				// entry that was never queued.
				message.isSuccessful = true;
				if ( exists == false )
				{
					return null;
				}
				Log.i("tomas", "tomas noob got ack for " + message.msgContent + " caller id "+ message.callID );
				break;
			case IM_GROUP_RECV:
				// Queued as pending so run() sends the reply once. The leave callback fires for
				// every copy, the create callback only for a new Call-ID.
				message.isSuccessful = false;
				addToQueue(message);
				
				if (message.getMsgStatus() == MessageStatus.IM_GROUP_LEAVE) {
					sipProvider.onGroupLeft(message);
				} else if (!exists) {
					if (message.getGroupName().length() == 0)
						groupName = "Group";
					else
						groupName = message.getGroupName();
					sipProvider.onGroupCreated(message.getFromUser(), message.getCallID(), message.getGroupId(), groupName, message.getGroupMembers(), 0);
				}
				break;
			case IM_GROUP_UPDATE_RECV:
				// run() sends the reply and fires the matching group callback on its next pass.
				message.isSuccessful = false;
				addToQueue ( message );
				break;
			default:
				break;
                                    }
                                    
                                    startProcessing();
                                    return message;
   }
        }
        
        /**
         * Overwrites the private file the constructor reads with the whole current list. Any write
         * failure is ignored, which leaves the last good copy.
         */
        public void saveQueue ()
        {
			try {
				ObjectOutputStream outputStream = new ObjectOutputStream(
						context.openFileOutput("MSG_QUEUE.txt", Context.MODE_PRIVATE));
				outputStream.writeObject(queue);
				outputStream.close();
			} catch (Exception e) {
			}
        }
        
    /**
     * Acts only when running is false and the thread is not alive: it sets running and interrupts.
     */
    public synchronized void startProcessing() {

        if (running == false && isAlive() == false) {
            running = true;
            interrupt();
			Log.i("tomas", "tomas here " + "startMessageProcessor");
        }
    }

    /**
     * Interrupting ends the sleep, and the cleared flag ends the loop. The thread is joined before
     * saving, so the save includes success flags set during the final pass.
     */
    public synchronized void stopProcessing() {
        if (running == true) {
            running = false;
			interrupt();
            try {
                join();
            } catch (InterruptedException e) {
            }
            saveQueue ();
			Log.i("tomas", "tomas here " + "stopMessageProcessor");
        }
    }


    @Override
    public void run() {

        // Each pass sends every pending entry in a copy of the list, newest first. Flag changes
        // made here reach storage only on the next addToQueue or stopProcessing.
        running = true;
        while (running) {
        	List<Message> messages = new ArrayList<Message>(queue);
        	boolean isExhausted = true;
        	Log.i("tomas", "tomas pro " + "p");
        	for (int i = messages.size() - 1; i >= 0; i --) {
        		// While not registered, each entry waits one second but is still processed.
        		if (SIPProvider.registered == false)
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		Message message = messages.get(i);
        		if ( message.isSuccessful == false)
        		{
        			isExhausted = false;
        			Log.i("tomas", "tomas pro " + "processesing "+ message.msgType + " for " + message.msgContent +" caller id "+ message.callID );
        			// Every pending entry is sent here; for IM_RECV and IM_GROUP_UPDATE_RECV it is sent a
        			// second time below.
        			sipProvider.sendMessage ( message );
        			switch ( message.msgType )
					{
						// IM_SEND stays pending and is resent every pass until a 100, 200 or ACK
						// marks it successful.
						case IM_SEND:
							Log.i("tomas", "tomas noob sending "+ message.getMsgContent() +" caller id "+ message.callID );
							break;
						case IM_RECV:
							sipProvider.sendMessage ( message );
							Log.i("tomas", "tomas noob sending ok for "+ message.msgContent +" caller id "+ message.callID );
							break;
						case IM_ACK_SEND:
							Log.i("tomas", "tomas noob sending ack for "+ message.msgContent +" caller id "+ message.callID );
							// ACKs and group replies are sent once, then marked done.
							message.isSuccessful = true;
							break;
						case IM_GROUP_SEND:
							Log.i("tomas", "tomas noob sending "+ message.getMsgContent() +" caller id "+ message.callID );
							break;
						case IM_GROUP_RECV:
							Log.i("tomas", "tomas noob sending ok for "+ message.msgContent +" caller id "+ message.callID );
							message.isSuccessful = true;
							break;
						case IM_GROUP_ACK_SEND:
							Log.i("tomas", "tomas noob sending ack for "+ message.msgContent +" caller id "+ message.callID );
							break;
						case IM_GROUP_UPDATE_RECV:
							sipProvider.sendMessage ( message );

							// The group callbacks run only here, on the first pass, because the
							// entry is marked successful right after.
							if ( !message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE ) {
								sipProvider.onGroupSubjectChanged(message);
							}
							if ( !message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD ) {
								sipProvider.onGroupMembersAdded(message);
							} else
								if ( !message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE )
									{
										sipProvider.onGroupMembersRemoved(message);
										Log.i("tomas", "tomas noob was here "+ message.callID );
									}
							Log.i("tomas", "tomas noob sending ack for "+ message.msgContent +" caller id "+ message.callID );
							message.isSuccessful = true;
							break;
						default:
							break;
					}
        		}
        	}
            try {
            	// With nothing pending, the thread sleeps Integer.MAX_VALUE milliseconds until
            	// addToQueue or stopProcessing interrupts it. Otherwise it retries after 160 ms.
            	// The interrupt is caught and the loop checks running again.
            	if ( isExhausted )
                    Thread.sleep(Integer.MAX_VALUE);
            	else
            		Thread.sleep(160);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
        }
    }
}
