/*
 * Builds fan-out trees of named spots, one tree per list id, and sends them out. addSpot collects
 * spots into a list ordered by capacity. makeTree links them into a tree in which each spot takes
 * at most its capacity of children. sendConfigMessage serializes that tree and handles it as a
 * config message. Handling a config message, whether built here or received through onMessage and
 * parsed, sends it on to this router's children and registers a forwarder that relays traffic for
 * that list id to them. m_Lists and m_Trees are shared by all these steps, and the methods that
 * change them are synchronized on the router.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class OMessageRouter implements IMessageTarget {
    // This class is used for stacking the routing trees of spots ...
    //+ m_Lists  	 : Hashtable<listid, List<OMessageRouterSpot>>. All of those spots in one tree should have
    //+		   the same listid ...
    //+ m_Trees 	 : Hashtable<listid, OMessageRouterSpot> is the root node for each tree ...
    //+ m_MySpotName	 : the spotname for this router ...

    String m_MySpotName; // the spotname for this router ...
    /**
     * Maps each list id to an ArrayList of spots, kept in ascending capacity order by addSpot.
     */
    Hashtable m_Lists;
    /**
     * Maps each list id to the root spot of its tree, set by makeTree or by parsing a config
     * message.
     */
    Hashtable m_Trees;

    public OMessageRouter() {
	this.m_Lists = new Hashtable();
	this.m_Trees = new Hashtable();
    }

    public synchronized void sendConfigMessage(int listid) throws Exception {
	byte[] configmsg = this.unparseConfigMessage(listid);
	// Passing the real listid skips parsing, so the stored list and tree are used as they stand.
	this.onConfigMessage(configmsg, listid);
    }

    public synchronized void addSpot(int listid, String spotname, int capacity) {
	//+ add a new spot in the list and keep the order of the capacity ...
	ArrayList list = (ArrayList)this.m_Lists.get(listid);
	if (list == null) {
	    list = new ArrayList();
	    this.m_Lists.put(listid, list);
	}
	int n = list.size();

	int first = 0;
	int end = n;

	// Binary search over the ascending capacities; when no equal capacity is found, the loop ends
	// with end at the first index whose capacity is larger. E.g. capacities [1,3,5] and capacity
	// 4: i=1 (3<4) gives first=2, then i=2 (5>4) gives end=2, so the spot lands between 3 and 5.
	while (first < end) {
	    int i = (first + end) / 2;
	    OMessageRouterSpot spot = (OMessageRouterSpot)list.get(i);
	    if (spot.m_Capacity == capacity) {
		// An equal capacity inserts before the matching spot that was found, which keeps the list
		// sorted.
		list.add(i, new OMessageRouterSpot(listid, spotname, capacity));
		return;
	    } else if (spot.m_Capacity < capacity) {
		first = i + 1;
	    } else {
		end = i;
	    }
	}

	list.add(end, new OMessageRouterSpot(listid, spotname, capacity));
    }

    public synchronized void removeSpot(int listid, String spotname) {
	//+ we remove a spot from the list ...
	ArrayList list = (ArrayList)this.m_Lists.get(listid);
	// The list for listid must already exist; a list id never passed to addSpot has no entry here.
	int n = list.size();

	for (int i=0; i<n; i++) {
	    OMessageRouterSpot spot = (OMessageRouterSpot)list.get(i);
	    if (spot.m_SpotName.equals(spotname)) {
		list.remove(i);
		return;
	    }
	}
    }

    public synchronized void makeTree(int listid) throws Exception {
	//+ the list is stacked already ...
	ArrayList list = (ArrayList)this.m_Lists.get(listid);
	int n = list.size();
	if (n == 0) {
	    System.out.println("Empty tree, no node in the list!");
	    return;
	}

	// parents works as a FIFO queue of spots that still have free child slots, so the tree fills
	// breadth-first in list order from the first, lowest-capacity spot.
	ArrayList parents = new ArrayList();
	parents.add(list.get(0));
	this.m_Trees.put(listid, list.get(0));

	int i=1;
	while (i<n) {
	    if (parents.size() == 0) {
		System.out.println("Cannot traverse the whole tree! The capacity of list " + listid + " is not sufficient.");
		return;
	    }

	    OMessageRouterSpot spot = (OMessageRouterSpot)list.get(i);

	    OMessageRouterSpot parent = (OMessageRouterSpot)parents.get(0);
	    int used = parent.m_Children.size();
	    if (used < parent.m_Capacity) {
		parent.m_Children.add(spot);
		// Spots with zero capacity become leaves and never enter the queue.
		if (spot.m_Capacity > 0) { parents.add(spot); }

		// Taking the last free slot removes the parent from the queue. E.g. capacities [1,2,3]:
		// the root takes the capacity-2 spot and leaves the queue, then that spot takes the
		// capacity-3 spot.
		if (used == parent.m_Capacity - 1) {
		    parents.remove(0);
		}
		i++;
	    } else {
		// A parent with no free slot, such as one with capacity zero, is dropped, and the same
		// spot is tried against the next parent without advancing i.
		parents.remove(0);
	    }
	}
    }

    public Object onMessage(OMessageAddress to_address,
    			    OMessageAddress from_address,
			    byte[] msg) throws Exception {
	// A listid of 0 makes onConfigMessage read the list id and tree from the message bytes.
	this.onConfigMessage(msg, 0);
	return null;
    }

    public synchronized void onConfigMessage(byte[] configmsg, int pass_listid) throws Exception
    {
	int listid;
	// List id 0 therefore always means "parse the message" and can't name a locally built list.
	if (pass_listid == 0) {
	    listid = this.parseConfigMessage(configmsg);
	} else {
	    listid = pass_listid;
	}

	OMessageRouterSpot myspot = null;
	ArrayList list = (ArrayList)this.m_Lists.get(listid);

	// Find myspot node ...
	int n = list.size();
	for (int i=0; i<n; i++) {
	    OMessageRouterSpot child = (OMessageRouterSpot)list.get(i);
	    if (child.m_SpotName.equals(m_MySpotName)) {
		myspot = child;
		break;
	    }
	}
	// A router whose spot name is not in the list takes no part in this tree.
	if (myspot == null) { return; }

	// Send config message to children ...
	n = myspot.m_Children.size();
	for (int i=0; i<n; i++) {
	    OMessageRouterSpot child = (OMessageRouterSpot)myspot.m_Children.get(i);
	    WelroVexMessenger.getInstance().send(new OMessageAddress("route://" + child.m_SpotName),
	    					 new OMessageAddress("route://" + m_MySpotName),
						 configmsg);
	}

	// Add forward address for children so that forwarder can forward stream messages ...
	OMessageForwarder forwarder = new OMessageForwarder();
	for (int i=0; i<n; i++) {
	    OMessageRouterSpot child = (OMessageRouterSpot)myspot.m_Children.get(i);
	    forwarder.addForwardAddress(new OMessageAddress("forward://" + child.m_SpotName + ":" + listid));
	}
	WelroVexMessenger.getInstance().registerTarget("forward:" + listid, forwarder);
    }

    private int parseConfigMessage(byte[] config_msg) {
	int readpos = 0;
	// The message starts with a 4-byte list id, followed by the root spot record.
	int listid = OTypeCoder.toInt(config_msg, 0); readpos += 4;

	ArrayList list = new ArrayList();
	OMessageRouterSpot root = this.parseSpot(null, list, listid, config_msg, readpos);
	this.m_Lists.put(listid, list);
	this.m_Trees.put(listid, root);

	return listid;
    }

    /**
     * A spot record is a 4-byte name length, the name bytes, a 4-byte capacity, a 4-byte child
     * count, and then that many child records, read recursively.
     */
    private OMessageRouterSpot parseSpot(OMessageRouterSpot parent, ArrayList list, int listid, byte[] config_msg, int pos) {
	int readpos = pos;

	int len_spotname = OTypeCoder.toInt(config_msg, readpos); readpos += 4;
	checkLength(config_msg, readpos, len_spotname);
	byte[] bspotname = new byte[len_spotname];
	System.arraycopy(config_msg, readpos, bspotname, 0, len_spotname); readpos += len_spotname;
	String spotname = OTypeCoder.toString(bspotname);

	int capacity = OTypeCoder.toInt(config_msg, readpos); readpos += 4;

	OMessageRouterSpot spot = new OMessageRouterSpot(listid, spotname, capacity);
	spot.m_Parent = parent;

	int childcount = OTypeCoder.toInt(config_msg, readpos); readpos += 4;
	//+ each child needs at least its name length, capacity and child count ...
	if (childcount < 0 || childcount > (config_msg.length - readpos) / 12) {
	    throw new IllegalArgumentException("Invalid child count " + childcount);
	}
	for (int i=0; i<childcount; i++) {
	    OMessageRouterSpot child = parseSpot(spot, list, listid, config_msg, readpos);
	    spot.m_Children.add(child);
	    // parseSpot returns only the spot, so spotEnd walks the child's bytes again to find where
	    // the next sibling starts.
	    readpos = spotEnd(config_msg, readpos);
	}

	return spot;
    }

    private static int spotEnd(byte[] buf, int pos) {
	// Skips the length field, the name and the capacity to reach the child count. E.g. a 5-byte
	// name at pos 10 puts the child count at 10+4+5+4=23, and the record's children start at 27.
	int p = pos + 4 + OTypeCoder.toInt(buf, pos) + 4;
	int childcount = OTypeCoder.toInt(buf, p); p += 4;
	for (int i=0; i<childcount; i++) {
	    p = spotEnd(buf, p);
	}
	return p;
    }

    private static void checkLength(byte[] buf, int pos, int len) {
	// Compares len with buf.length - pos rather than computing pos + len, so a large len can't
	// overflow into a passing value.
	if (len < 0 || pos < 0 || pos > buf.length || len > buf.length - pos) {
	    throw new IllegalArgumentException("Invalid length " + len);
	}
    }

    /**
     * Produces the same layout that parseConfigMessage reads.
     */
    private byte[] unparseConfigMessage(int listid) throws IOException {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	byte[] ibuf = new byte[4];

	// Write listid ...
	OTypeCoder.toBytes(listid, ibuf, 0);
	bos.write(ibuf);
	
	// travel the tree by m_Trees ...
	OMessageRouterSpot spot = (OMessageRouterSpot)this.m_Trees.get(listid);
	this.unparseSpot(spot, bos);

	return bos.toByteArray();
    }

    private void unparseSpot(OMessageRouterSpot spot, OutputStream output) throws IOException {
	byte[] ibuf = new byte[4];

	// Write spotname ...
	byte[] spotname = OTypeCoder.toBytes(spot.m_SpotName);
	OTypeCoder.toBytes(spotname.length, ibuf, 0);
	output.write(ibuf);
	output.write(spotname);

	// Write capacity ...
	OTypeCoder.toBytes(spot.m_Capacity, ibuf, 0);
	output.write(ibuf);

	// Write child ...
	int childcount = spot.m_Children.size();
	OTypeCoder.toBytes(childcount, ibuf, 0);
	output.write(ibuf);
	// Children are written depth-first in list order, matching the recursive read in parseSpot.
	for (int i=0; i<childcount; i++) {
	    OMessageRouterSpot child = (OMessageRouterSpot)spot.m_Children.get(i);
	    this.unparseSpot(child, output);
	}
    }
}
