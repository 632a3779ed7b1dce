/*
 * Turns one class's ASM visit events into an MClassDefinition, using the JClassScanner results for
 * this class and its ancestors from a prior scanning pass. visit records the header and starts the
 * slot counters after the inherited totals. visitField builds field definitions with keys, slots
 * and pooled constant values. visitMethod hands each method to a JMethodImporter, and
 * onMethodVisitEnd adds a paired declaration and definition. Names and static values go into a
 * constant pool that drops duplicates, and getClassDefinition gathers everything once the whole
 * class has been visited.
 */
package com.evrevia.model;

import com.evrevia.commons.MClassDefinition;
import com.evrevia.commons.MConstantDefinition;
import com.evrevia.commons.MFieldDefinition;
import com.evrevia.commons.MInterfaceImplementation;
import com.evrevia.commons.MMethodDeclaration;
import com.evrevia.commons.MMethodDefinition;
import com.evrevia.commons.MMethodImplementation;
import com.evrevia.commons.MType;

import java.util.ArrayList;
import java.util.HashMap;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.EmptyVisitor;

public class JClassImporter extends ClassAdapter {

	/**
	 * Supplies the class scanners, type objects, class IDs and interface keys for every lookup
	 * here.
	 */
	JApplicationImporter	m_ApplicationImporter;
	int						m_ClassID;

	/**
	 * Header values from visit; m_SuperName is null when the visited class has no superclass,
	 * which leaves every slot counter at zero.
	 */
	int						m_Version;
	int						m_Access;
	String					m_Name;
	String					m_Signature;
	String					m_SuperName;
	String[]				m_Interfaces;
	
	/**
	 * Constant pool in insertion order; a constant's index here is the key getConstantKey returns.
	 */
	ArrayList				m_ConstantDefinitions;
	/**
	 * Maps each value to its pooled definition by the value's equals, so an equal value added
	 * again returns the first definition.
	 */
	HashMap					m_ConstantIndex;
	ArrayList				m_FieldDefinitions;
	
	int						m_NextFieldKey;
	/**
	 * One counter per slot type: index 9 for arrays, 10 for type IDs of 16 or more, otherwise the
	 * type ID itself.
	 */
	int[]					m_SlotCount;
	
	/**
	 * onMethodVisitEnd appends to this list and m_MethodDefinitions together, so index i in both
	 * refers to the same method.
	 */
	ArrayList				m_MethodDeclarations;
	ArrayList				m_MethodDefinitions;
	
	public JClassImporter(JApplicationImporter app_importer, int classid) {
		// Events not overridden here are forwarded to an EmptyVisitor and dropped.
		super(new EmptyVisitor());
		
		m_ApplicationImporter = app_importer;
		m_ClassID = classid;
		
		m_ConstantDefinitions = new ArrayList();
		m_ConstantIndex = new HashMap();

		m_FieldDefinitions = new ArrayList();
		
		// Sixteen entries cover every index addSlot can pick for non-negative type IDs, since IDs
		// of 16 or more fold into 0xA.
		m_SlotCount = new int[16];
		
		m_MethodDeclarations = new ArrayList();
		m_MethodDefinitions = new ArrayList();
	}
	
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		m_Version = version;
		m_Access = access;
		m_Name = name;
		m_Signature = signature;
		m_SuperName = superName;
		m_Interfaces = interfaces;
		
		// The superclass must already have a scanner; otherwise the slot seeding below cannot run.
		// The root class has none, and its slots start at 0.
		if(superName == null) {
			return;
		}
		// Needs scanners for the superclass and its ancestors, because getSlotCountRecursive walks
		// up to java/lang/Object.
		JClassScanner superclass_scanner = m_ApplicationImporter.getClassScanner(m_SuperName);

		// Each counter starts at the inherited total, e.g. if the superclass has 2 fields of slot
		// type 5 and its parent has 1, the counter starts at 3 and this class's first such field
		// gets slot 3.
		for(int i=0; i<m_SlotCount.length; i++) {
			m_SlotCount[i] = superclass_scanner.getSlotCountRecursive(i);
		}
	}

	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		
		MFieldDefinition field_definition = new MFieldDefinition();
		// The stored attributes are the ASM access flags, unchanged.
		field_definition.m_FieldAttributes = getFieldAttributes(access);
		// The scanner numbers this class's fields after all inherited ones, so the key is unique
		// across the hierarchy.
		field_definition.m_FieldKey = getFieldKey(name);
		field_definition.m_FieldName = addStringConstant(name);
		field_definition.m_FieldType = getFieldType(desc);
		// Taken from the counters seeded in visit, so visit must run before any field.
		field_definition.m_Slot = addSlot(field_definition.m_FieldType);
		
		// Only a static final field with a constant value has one.
		if( value == null ) {
			m_FieldDefinitions.add(field_definition);
			return new EmptyVisitor();
		}
		int value_type;
		// Recover undefined value typing from lack of type in descriptor
		if( value instanceof Integer ) {
			value_type = 0x00;
		} else {
			if( value instanceof Long ) {
				value_type = 0x01;
			} else {
				if( value instanceof Float ) {
					value_type = 0x02;
				} else {
					if( value instanceof Double ) {
						value_type = 0x03;
					} else {
						try {
							// Lets hope this is a String
							value_type = 0x00000010 + ((String)value).getBytes("UTF-8").length;
						} catch(Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
		// Pooled, so two fields with the constant 7 share one definition.
		field_definition.m_StaticValue = addConstant(value_type, value);
		
		m_FieldDefinitions.add(field_definition);
		
		return new EmptyVisitor();
	}

	private int getFieldAttributes(int asm_field_access) {
		return asm_field_access;
	}
	
	/**
	 * Fetches this class's own scanner on each call; a name found in no class of the chain gives
	 * -1.
	 */
	private int getFieldKey(String name) {
		
		JClassScanner class_scanner = m_ApplicationImporter.getClassScanner(m_Name);
		
		return class_scanner.getFieldKey(name);
	}

	private MType getFieldType(String desc) {
		return m_ApplicationImporter.getType(desc);
	}
	
	/**
	 * Returns the counter before it is incremented, e.g. an array field with the array counter at
	 * 2 gets slot 2 and leaves the counter at 3.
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

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		// Each method gets a fresh importer that keeps a reference to this class importer along
		// with the method header.
		return new JMethodImporter(this, access, name, desc, signature, exceptions);
	}
	
	/**
	 * The key comes from the scanner, so a method with the same name and descriptor as an
	 * ancestor's shares that ancestor's key.
	 */
	public void onMethodVisitEnd(JMethodImporter method_importer) {

		JClassScanner class_scanner = m_ApplicationImporter.getClassScanner(m_Name);
		
		int method_key = class_scanner.getMethodKey(method_importer.m_Name, method_importer.m_Desc);
		
		MMethodDeclaration method_declaration = new MMethodDeclaration();
		method_declaration.m_MethodName = addStringConstant(method_importer.m_Name);
		method_declaration.m_MethodKey =  method_key;
		// Parameter and return types are turned back into descriptors so getType resolves them the
		// same way field descriptors are resolved.
		Type[] argtypes = Type.getArgumentTypes(method_importer.m_Desc);
		method_declaration.m_ParameterTypes = new MType[argtypes.length];
		for(int i=0; i<argtypes.length; i++) {
			method_declaration.m_ParameterTypes[i] = m_ApplicationImporter.getType(argtypes[i].getDescriptor());
		}
		Type returntype = Type.getReturnType(method_importer.m_Desc);
		method_declaration.m_ReturnType = m_ApplicationImporter.getType(returntype.getDescriptor());
		// Reads length directly, so the importer's m_Exceptions must not be null.
		method_declaration.m_ExceptionTypes = new MType[method_importer.m_Exceptions.length];
		for(int i=0; i<method_declaration.m_ExceptionTypes.length; i++) {
			// Exceptions are internal names, e.g. java/io/IOException, which getObjectType turns
			// into the descriptor Ljava/io/IOException; before lookup.
			method_declaration.m_ExceptionTypes[i] = m_ApplicationImporter.getType(Type.getObjectType(method_importer.m_Exceptions[i]).getDescriptor());
		}
		
		m_MethodDeclarations.add(method_declaration);
		
		MMethodDefinition method_definition = new MMethodDefinition();
		method_definition.m_MethodKey = method_key;
		method_definition.m_Instructions = method_importer.m_Instructions;
		method_definition.m_ExceptionRecords = method_importer.m_ExceptionRecords;
		method_definition.m_LocalVarCount = method_importer.m_MaxLocal;
		method_definition.m_MaxArgCount = method_importer.m_MaxArgCount;
		method_definition.m_MaxStackSize = method_importer.m_MaxStack;
		
		m_MethodDefinitions.add(method_definition);
	}
	
	/**
	 * Takes snapshots of the lists, so call it only after every field and method of the class has
	 * been visited.
	 */
	public MClassDefinition getClassDefinition() {
		MClassDefinition class_definition = new MClassDefinition();
		
		class_definition.m_ConstantDefinitions = getConstantDefinitions();
		class_definition.m_FullClassName = addStringConstant(m_Name);
		class_definition.m_ClassID = m_ClassID;
		class_definition.m_SuperClassIDs = getSuperClassIDs();
		class_definition.m_AllSuperClassIDs = getAllSuperClassIDs();
		class_definition.m_FieldDefinitions = getFieldDefinitions();
		class_definition.m_AllMethodDeclarations = getAllMethodDeclarations();
		class_definition.m_AllMethodImplementations = getAllMethodImplementations();
		class_definition.m_AllInterfaceImplmentations = getAllInterfaceImplementations();		
		class_definition.m_MethodDefinitions = getMethodDefinitions();
		
		return class_definition;
	}
	
	/**
	 * Array positions match the keys from getConstantKey.
	 */
	public MConstantDefinition[] getConstantDefinitions() {
		MConstantDefinition[] constant_definitions = new MConstantDefinition[m_ConstantDefinitions.size()];
		m_ConstantDefinitions.toArray(constant_definitions);
		return constant_definitions;
	}

	/**
	 * Index 0 holds the direct superclass; the declared interfaces follow in their declared order.
	 * The root class has none.
	 */
	public int[] getSuperClassIDs() {
		if(m_SuperName == null) {
			return new int[0];
		}
		int[] superclassids = new int[m_Interfaces.length+1];
		superclassids[0] = m_ApplicationImporter.getClassID(m_SuperName);
		for(int i=0; i<m_Interfaces.length; i++) {
			superclassids[i+1] = m_ApplicationImporter.getClassID(m_Interfaces[i]);
		}
		return superclassids;
	}

	public int[] getAllSuperClassIDs() {
		
		ArrayList list = new ArrayList();
		
		JClassScanner class_scanner = m_ApplicationImporter.getClassScanner(m_Name);
		while(!class_scanner.isRootClass()) {
			for(int i=0; i<class_scanner.m_Interfaces.length; i++) {
				if(!list.contains(class_scanner.m_Interfaces[i])) {
					list.add(class_scanner.m_Interfaces[i]);
				}
			}
			list.add(class_scanner.m_SuperName);
			class_scanner = m_ApplicationImporter.getClassScanner(class_scanner.m_SuperName);
		}
	
		int n = list.size();
		int[] all_superclass_ids = new int[n];
		for(int i=0; i<n; i++) {
			all_superclass_ids[i] = m_ApplicationImporter.getClassID((String)list.get(i));
		}
		
		return all_superclass_ids;
	}

	public MFieldDefinition[] getFieldDefinitions() {
		MFieldDefinition[] field_definitions = new MFieldDefinition[m_FieldDefinitions.size()];
		m_FieldDefinitions.toArray(field_definitions);
		return field_definitions;
	}

	/**
	 * Holds only the methods visited in this class, in visit order.
	 */
	public MMethodDeclaration[] getAllMethodDeclarations() {
		MMethodDeclaration[] method_declarations = new MMethodDeclaration[m_MethodDeclarations.size()];
		m_MethodDeclarations.toArray(method_declarations);
		return method_declarations;
	}

	/**
	 * Indexed by method key across the full inherited key range. Each entry names the nearest
	 * class in the chain that declares that key, so overrides win, together with that method's
	 * index in its class's scanner list. That index matches the class's method definitions only if
	 * both passes visit methods in the same order. An entry stays null if no class in the chain
	 * has the key.
	 */
	public MMethodImplementation[] getAllMethodImplementations() {

		JClassScanner class_scanner = m_ApplicationImporter.getClassScanner(m_Name);
		
		int method_key_count = class_scanner.getNextMethodKey();
		MMethodImplementation[] method_implementations = new MMethodImplementation[method_key_count];
		
		for(int method_key=0; method_key<method_implementations.length; method_key++) {
			
			JMethodScanner method_scanner = class_scanner.getMethodScannerByMethodKey(method_key);
			
			if(method_scanner!=null) {
				method_implementations[method_key] = new MMethodImplementation();  
				method_implementations[method_key].m_DefiningClassID = method_scanner.m_ClassScanner.m_ClassID;
				method_implementations[method_key].m_MethodDefinitionSlot = method_scanner.m_ClassScanner.getMethodScannerSlot(method_scanner);  
			}
		}
		
		return method_implementations;
	}

	public MInterfaceImplementation[] getAllInterfaceImplementations() {

		JClassScanner class_scanner = m_ApplicationImporter.getClassScanner(m_Name);

		// One entry per interface this class declares directly, in declared order.
		MInterfaceImplementation[] interface_implementations = new MInterfaceImplementation[m_Interfaces.length];
		
		for(int i=0; i<interface_implementations.length; i++) {
			MInterfaceImplementation interface_implementation = new MInterfaceImplementation(); 
			interface_implementations[i] = interface_implementation;
			interface_implementation.m_InterfaceID = m_ApplicationImporter.getClassID(m_Interfaces[i]);
			interface_implementation.m_InterfaceKey = m_ApplicationImporter.getInteraceKey(interface_implementation.m_InterfaceID);
			
			JClassScanner interface_scanner = m_ApplicationImporter.getClassScannerByID(interface_implementation.m_InterfaceID);

			// Only methods in the interface's own scanner are covered, in its slot order.
			int method_count = interface_scanner.getMethodScannerCount();
			interface_implementation.m_MethodImplementations = new MMethodImplementation[method_count];
			
			for(int j=0; j<method_count; j++) {
				JMethodScanner method_scanner = interface_scanner.getMethodScannerBySlot(j);
				// A name and descriptor declared nowhere in the chain gives -1, which matches no
				// generated key, so that entry stays null.
				int method_key = class_scanner.getMethodKey(method_scanner.m_Name, method_scanner.m_Desc);
				JMethodScanner method_impl_scanner = class_scanner.getMethodScannerByMethodKey(method_key);
				if(method_impl_scanner!=null) {
					interface_implementation.m_MethodImplementations[j] = new MMethodImplementation();
					interface_implementation.m_MethodImplementations[j].m_DefiningClassID = method_impl_scanner.m_ClassScanner.m_ClassID;
					interface_implementation.m_MethodImplementations[j].m_MethodDefinitionSlot = method_impl_scanner.m_ClassScanner.getMethodScannerSlot(method_impl_scanner);  
				}
			}
		}
		
		return interface_implementations;
	}

	public MMethodDefinition[] getMethodDefinitions() {
		MMethodDefinition[] method_definitions = new MMethodDefinition[m_MethodDefinitions.size()];
		m_MethodDefinitions.toArray(method_definitions);
		return method_definitions;
	}
	
	/**
	 * Returns the first definition for an equal value even if typeandsize differs.
	 */
	public MConstantDefinition addConstant(int typeandsize, Object value) {

		MConstantDefinition constant_definition = (MConstantDefinition)m_ConstantIndex.get(value);
		if(constant_definition!=null) {
			return constant_definition;
		}

		constant_definition = new MConstantDefinition();
		constant_definition.m_TypeAndSize = typeandsize;
		constant_definition.m_Value = value;
		
		m_ConstantDefinitions.add(constant_definition);
		m_ConstantIndex.put(value, constant_definition);
		
		return constant_definition;
	}
	
	/**
	 * Boxed so that equal values hit the same pool entry; the codes match those in visitField.
	 */
	public MConstantDefinition addLongConstant(long lvalue) {
		return addConstant(0x01, new Long(lvalue));
	}
	
	public MConstantDefinition addFloatConstant(float fvalue) {
		return addConstant(0x02, new Float(fvalue));
	}
	
	public MConstantDefinition addDoubleConstant(double dvalue) {
		return addConstant(0x03, new Double(dvalue));
	}
	
	/**
	 * e.g. "main" is pooled with code 0x14; null is returned if encoding throws.
	 */
	public MConstantDefinition addStringConstant(String svalue) {
		try {
			byte[] szbytes = svalue.getBytes("UTF-8");
			return addConstant(0x00000010 + szbytes.length, svalue);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses the list's equals lookup, giving -1 for a definition not in this pool.
	 */
	public int getConstantKey(MConstantDefinition kdef) {
		return m_ConstantDefinitions.indexOf(kdef);
	}

}
