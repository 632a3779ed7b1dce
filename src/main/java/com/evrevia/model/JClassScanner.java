/*
 * Records each class's header, fields and methods in a first pass, then answers hierarchy queries
 * by walking the superclass chain through JApplicationImporter.getClassScanner. Field keys put
 * inherited fields first. Method keys are assigned lazily on the first query, so a method with an
 * ancestor's name and descriptor reuses its key and new methods continue after the ancestor's last
 * key. Slot counts are summed up the chain. Every ancestor up to java/lang/Object must have been
 * scanned before any query, because the recursion stops only there.
 */
package com.evrevia.model;

import com.evrevia.commons.MType;

import java.util.ArrayList;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.EmptyVisitor;

public class JClassScanner extends ClassAdapter {

	JApplicationImporter	m_ApplicationImporter;
	
	int						m_ClassID;

	int						m_Version;
	int						m_Access;
	String					m_Name;
	String					m_Signature;
	String					m_SuperName;
	String[]				m_Interfaces;
	/**
	 * One scanner per method in visit order; a method's index here is its slot.
	 */
	ArrayList				m_MethodScanners = new ArrayList();
	ArrayList				m_Fields = new ArrayList();
	
	/**
	 * Counts only this class's own fields per slot type; getSlotCountRecursive adds the ancestors.
	 */
	int[]					m_SlotCount;
		
	boolean					m_GeneratedMethodKeys = false;
	/**
	 * -1 means not yet seeded from the superclass.
	 */
	int						m_NextMethodKey = -1;
	
	int						m_InterfaceKey;
	
	public JClassScanner(JApplicationImporter app_importer, int classid) {
		super(new EmptyVisitor());
		
		m_ApplicationImporter = app_importer;
		m_ClassID = classid;
		
		m_SlotCount = new int[16];
		for(int i=0; i<m_SlotCount.length; i++) {
			m_SlotCount[i] = 0;
		}
	}
	
	/**
	 * The result is discarded in visitField, where only the counts matter.
	 */
	private int addSlot(MType type) {
		int slottype;
		if(type.m_ArrayDimension>0) {
			slottype = 0x9;
		} else {
			if(type.m_ID>=16) {
				slottype = 0xA;
			} else {
				slottype = type.m_ID;
			}
		}
		return m_SlotCount[slottype]++;
	}

	/**
	 * e.g. own count 1, superclass 2 and java/lang/Object 0 give 3.
	 */
	public int getSlotCountRecursive(int slottype) {

		if(isRootClass()) {
			return m_SlotCount[slottype];
		}
		else {
			JClassScanner superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);
			return m_SlotCount[slottype] + superclass_scanner.getSlotCountRecursive(slottype);
		}
	}
	
	/**
	 * Decided by name alone, and every chain walk here stops at this test.
	 */
	public boolean isRootClass() {
		return m_Name.equals("java/lang/Object");
	}
	
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		m_Version = version;
		m_Access = access;
		m_Name = name;
		m_Signature = signature;
		m_SuperName = superName;
		m_Interfaces = interfaces;
		
	}

	/**
	 * Records only the name and type; the access flags and constant value are ignored in this
	 * pass.
	 */
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		JField field = new JField();
		field.m_Name = name;
		field.m_Type = m_ApplicationImporter.getType(desc);
		
		m_Fields.add(field);
		
		addSlot(field.m_Type);
		
		return new EmptyVisitor();
	}

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		JMethodScanner method_scanner = new JMethodScanner(this, access, name, desc, signature, exceptions);
		m_MethodScanners.add(method_scanner);
		return method_scanner;
	}
	
	/**
	 * Own fields come after the inherited ones: with 4 inherited fields and 3 own, the own field
	 * at index 1 gets key 4 + 1 = 5. This class is searched first, so its own field shadows an
	 * ancestor's field of the same name.
	 */
	public int getFieldKey(String name) {
		
		for(int i=0; i<m_Fields.size(); i++) {
			JField field = (JField)m_Fields.get(i);
			if(name.equals(field.m_Name)) {
				return getFieldCount() - m_Fields.size() + i;
			}
		}
		
		if(isRootClass()) {
			return -1;
		}
		
		JClassScanner superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);
		return superclass_scanner.getFieldKey(name);
	}
	
	public int getFieldCount() {
		
		int base = 0;
		if(!isRootClass()) {
			base = m_ApplicationImporter.getClassScanner(m_SuperName).getFieldCount();
		}
		return base + m_Fields.size();
	}

	/**
	 * The nearest class holding the key wins, so an override shadows the ancestor's scanner.
	 */
	public JMethodScanner getMethodScannerByMethodKey(int methodkey) {
		
		if(!m_GeneratedMethodKeys) {
			generateMethodKeys();
		}
		
		int n = m_MethodScanners.size();
		for(int i=0; i<n; i++) {
			JMethodScanner method_scanner = (JMethodScanner)m_MethodScanners.get(i);
			if(method_scanner.m_MethodKey==methodkey) {
				return method_scanner;
			}
		}
		
		if(m_Name.equals("java/lang/Object")) {
			return null;
		}
		
		JClassScanner superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);
		return superclass_scanner.getMethodScannerByMethodKey(methodkey);
	}
	
	
	public int getMethodScannerSlot(JMethodScanner method_scanner) {
		return m_MethodScanners.indexOf(method_scanner);
	}
	
	/**
	 * Matches on exact name and descriptor, and returns -1 once java/lang/Object is passed without
	 * a match.
	 */
	public int getMethodKey(String method_name, String method_desc) {
		
		if(!m_GeneratedMethodKeys) {
			generateMethodKeys();
		}
		
		int n = m_MethodScanners.size();
		for(int i=0; i<n; i++) {
			JMethodScanner method_scanner = (JMethodScanner)m_MethodScanners.get(i);
			if(method_scanner.m_Name.equals(method_name) && method_scanner.m_Desc.equals(method_desc)) {
				return method_scanner.m_MethodKey;
			}
		}
		
		if(m_Name.equals("java/lang/Object")) {
			return -1;
		}
		
		JClassScanner superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);
		return superclass_scanner.getMethodKey(method_name, method_desc);
	}
	
	public int getMethodScannerCount() {
		return m_MethodScanners.size();
	}
	
	/**
	 * Indexes the list directly, so a slot out of range throws.
	 */
	public JMethodScanner getMethodScannerBySlot(int slot) {
		return (JMethodScanner)m_MethodScanners.get(slot);
	}
	
	/**
	 * Seeds before handing out the key, so the first new key follows the superclass's last one.
	 */
	private int addMethodKey() {
		seedMethodKey();
		int key = m_NextMethodKey;
		m_NextMethodKey++;
		return key;
	}

	/**
	 * A class whose methods all reuse inherited keys still continues after its superclass.
	 */
	public int getNextMethodKey() {
		// Keys are generated before seeding, e.g. if the superclass's next key is 12 and this
		// class adds 2 new methods, it returns 14.
		if(!m_GeneratedMethodKeys) {
			generateMethodKeys();
		}
		seedMethodKey();
		return m_NextMethodKey;
	}

	private void seedMethodKey() {
		if(m_NextMethodKey==-1) {
			// Recursing through getNextMethodKey makes each ancestor generate its own keys first.
			m_NextMethodKey = isRootClass() ? 0 : m_ApplicationImporter.getClassScanner(m_SuperName).getNextMethodKey();
		}
	}

	/**
	 * Handles own methods in slot order, so new keys follow that order. Matching is by name and
	 * descriptor only, so constructors and static methods that match an ancestor's also reuse its
	 * key.
	 */
	private void generateMethodKeys() {
		
		JClassScanner superclass_scanner = null;
		if(!isRootClass()) {
			superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);
		}
		
		if(!m_GeneratedMethodKeys) {
			int n = m_MethodScanners.size();
			for(int i=0; i<n; i++) {
				JMethodScanner method_scanner = (JMethodScanner)m_MethodScanners.get(i);
				
				if(superclass_scanner!=null) {
					int method_key = superclass_scanner.getMethodKey(method_scanner.m_Name, method_scanner.m_Desc);
					if(method_key==-1) {
						// No superclass declares this method, create a new key
						method_scanner.m_MethodKey = addMethodKey();
					} else {
						// Reuse the method key from one of our superclasses
						method_scanner.m_MethodKey = method_key;
					}
				} else {
					method_scanner.m_MethodKey = addMethodKey();
				}
			}
			m_GeneratedMethodKeys = true;
		}
	}

	/**
	 * Reads the ACC_INTERFACE bit of the access flags recorded in visit.
	 */
	public boolean isInterface() {
		return (m_Access & Opcodes.ACC_INTERFACE)!=0;
	}

	public boolean isClass() {
		return !isInterface();
	}
}
