/*
 * Parses an application image from a byte array through one cursor, m_ReadPos, which every read
 * method advances. Call setBytes first, then readApplication, before any lookup method.
 * readApplication reads the constant pool, the resource declarations and the class declarations.
 * It then gets each body's absolute offset by adding up the declared sizes from the end of the
 * declarations. Resource and class bodies are read on demand by seeking to those offsets, and are
 * cached in the definition arrays. An MClassReader parses each class body into the
 * m_ClassDefinition set here, which also answers class-scoped constant references.
 */
package com.evrevia.commons;

public class MApplicationReader {
	byte[] m_AppBinary;
	int m_ReadPos;
	
	MSystemDefinition m_SystemDefinition = new MSystemDefinition();
	MApplicationDefinition m_ApplicationDefinition;
	MClassDefinition m_ClassDefinition;
	
	public void setBytes(byte[] apps){
		m_AppBinary = apps;
		m_ReadPos = 0;
	}
	
	public MApplicationDefinition readApplication(boolean read_rsrc_cls){
		MApplicationDefinition appdef = new MApplicationDefinition();
		
		m_ApplicationDefinition = appdef;
		
		int application_constant_count = readInt();
		// Each constant needs at least its 4-byte tag, so the count is bounded before the array is
		// allocated.
		checkSize(application_constant_count, 4);
		appdef.m_ConstantDefinitions = new MConstantDefinition[application_constant_count];
		
		for (int i = 0 ; i < application_constant_count ; i++){
			appdef.m_ConstantDefinitions[i] = readConstantDefinition();
		}
		
		int resource_count = readInt();
		// A resource declaration is a reference plus a size, at least 8 bytes.
		checkSize(resource_count, 8);
		appdef.m_ResourceDeclarations = new MResourceDeclaration[resource_count];
		appdef.m_ResourceBinaries = new MResourceBinary[resource_count]; 
		for (int i = 0 ; i < resource_count ; i++){
			appdef.m_ResourceDeclarations[i] = readResourceDeclaration();
		}
		
		int class_count = readInt();
		// A class declaration is four ints, 16 bytes.
		checkSize(class_count, 16);
		appdef.m_ClassDeclarations = new MClassDeclaration[class_count];
		appdef.m_ClassDefinitions = new MClassDefinition[class_count];
		for (int i = 0 ; i < class_count ; i++){
			appdef.m_ClassDeclarations[i] = readClassDeclaration();
		}
		
		// Bodies follow the declarations back to back, resources first, then classes. For example,
		// with the cursor at 200 and resource sizes 10 and 30, the resources start at 200 and 210
		// and the first class at 240.
		int readpos = getReadPos();
		
		for (int i = 0 ; i < m_ApplicationDefinition.m_ResourceDeclarations.length ; i++){
			appdef.m_ResourceDeclarations[i].m_ResourceReadPos = readpos;
			readpos += appdef.m_ResourceDeclarations[i].m_ResourceSize;
		}
		
		for (int i = 0 ; i < m_ApplicationDefinition.m_ClassDeclarations.length ; i++){
			appdef.m_ClassDeclarations[i].m_ClassReadPos = readpos;
			readpos += appdef.m_ClassDeclarations[i].m_ClassDefinitionSize;
		}
		
		// When this is false no body is read and the cursor stays at the end of the declarations;
		// bodies load later through the lookup methods.
		if (read_rsrc_cls){
			for (int i = 0 ; i < m_ApplicationDefinition.m_ResourceDeclarations.length ; i++){
				readResourceBinaryAt(i);				
			}
			for (int i = 0 ; i < m_ApplicationDefinition.m_ClassDeclarations.length ; i++){
				readClassDefinitionAt(i);
			}			
		}
		
		return appdef;
	}
	
	/**
	 * Tags 0, 1, 2 and 3 mean int, long, float and double. Any other tag is a string whose byte
	 * length is tag - 16, so 21 means 5 bytes. Tags 4–15 give a negative size, which checkSize
	 * rejects.
	 */
	public MConstantDefinition readConstantDefinition(){
		MConstantDefinition constant_definition = new MConstantDefinition();
		
		constant_definition.m_TypeAndSize = readInt();
		if (constant_definition.m_TypeAndSize == 0){
			constant_definition.m_Value = new Integer(readInt());
		} else if (constant_definition.m_TypeAndSize == 1){
			constant_definition.m_Value = new Long(readLong());
		} else if (constant_definition.m_TypeAndSize == 2){
			constant_definition.m_Value = new Float(readFloat());
		} else if (constant_definition.m_TypeAndSize == 3){
			constant_definition.m_Value = new Double(readDouble());
		} else {
			constant_definition.m_Value = readUTF8(constant_definition.m_TypeAndSize - 16);
		}
		
		return constant_definition;
	}
		
	/**
	 * Example: 0x02000005 gives context 2 and slot 5 in the application pool. The shift keeps the
	 * sign, so a high byte of 0x80 or more gives a negative context; that case, 0 and 3 all fall
	 * through to the system pool.
	 */
	public MConstantDefinition readConstantDefinitionRef(){
		int cref = readInt();
		int context = (cref >> 24);
		int cslot = (cref & 0xffffff);
		if (context == 1){
			return m_ClassDefinition.m_ConstantDefinitions[cslot];
		} else if (context == 2){
			return m_ApplicationDefinition.m_ConstantDefinitions[cslot];
		}
		return m_SystemDefinition.m_ConstantDefinitions[cslot];
	}

	public MResourceDeclaration readResourceDeclaration(){
		MResourceDeclaration resource_declaration = new MResourceDeclaration(); 
		
		resource_declaration.m_ResourcePath = readConstantDefinitionRef();
		resource_declaration.m_ResourceSize = readInt();
		
		return resource_declaration;
	}

	public MClassDeclaration readClassDeclaration(){
		MClassDeclaration class_declaration = new MClassDeclaration(); 
		
		class_declaration.m_FullClassName = readConstantDefinitionRef();
		class_declaration.m_ClassID = readInt();
		class_declaration.m_ClassAttributes = readInt();
		class_declaration.m_ClassDefinitionSize = readInt();		

		return class_declaration;
	}
	
	/**
	 * Compares the path with each declaration's constant value using equals, returns the first
	 * match, and returns null when none matches.
	 */
	public MResourceBinary readResourceBinary(String resource_path){
		for (int i = 0 ; i < m_ApplicationDefinition.m_ResourceDeclarations.length ; i++){
			if (resource_path.equals(m_ApplicationDefinition.m_ResourceDeclarations[i].m_ResourcePath.m_Value)){
				return readResourceBinaryAt(i);
			}
		}
		return null;
	}
	
	/**
	 * The first call seeks and reads the bytes, which moves the cursor. Later calls return the
	 * cached binary without touching the cursor.
	 */
	public MResourceBinary readResourceBinaryAt(int resource_slot){
		if (m_ApplicationDefinition.m_ResourceBinaries[resource_slot] == null){
			seek(m_ApplicationDefinition.m_ResourceDeclarations[resource_slot].m_ResourceReadPos);
			MResourceBinary resource_binary = new MResourceBinary();
			resource_binary.m_Bytes = readBinary(m_ApplicationDefinition.m_ResourceDeclarations[resource_slot].m_ResourceSize);
			m_ApplicationDefinition.m_ResourceBinaries[resource_slot] = resource_binary;
		}
		return m_ApplicationDefinition.m_ResourceBinaries[resource_slot];
	}
	
	/**
	 * Linear search by class id: the first declaration with that id wins, and an unknown id gives
	 * null.
	 */
	public MClassDefinition readClassDefinition(int class_id){
		for (int i = 0 ; i < m_ApplicationDefinition.m_ClassDeclarations.length ; i++){
			if (m_ApplicationDefinition.m_ClassDeclarations[i].m_ClassID == class_id){
				return readClassDefinitionAt(i);
			}
		}
		return null;
	}
	
	/**
	 * m_ClassDefinition is replaced before the MClassReader is built because its constructor
	 * captures that field. The result is cached, so a second call neither seeks nor parses.
	 */
	public MClassDefinition readClassDefinitionAt(int class_slot){
		if (m_ApplicationDefinition.m_ClassDefinitions[class_slot] == null){
			seek(m_ApplicationDefinition.m_ClassDeclarations[class_slot].m_ClassReadPos);
			m_ClassDefinition = new MClassDefinition();
			MClassReader class_reader = new MClassReader(this);
			class_reader.readClassDefinition();
			m_ApplicationDefinition.m_ClassDefinitions[class_slot] = m_ClassDefinition;
		}
		
		return m_ApplicationDefinition.m_ClassDefinitions[class_slot];
	}
	
	/**
	 * Each primitive read decodes at the cursor through OTypeCoder, then advances the cursor by
	 * the value's width, 4 or 8 bytes.
	 */
	public int readInt(){
		int i = OTypeCoder.toInt(m_AppBinary, m_ReadPos);
		m_ReadPos += 4;
		return i;
	}

	public long readLong(){
		long l = OTypeCoder.toLong(m_AppBinary, m_ReadPos);
		m_ReadPos += 8;
		return l;
	}
	
	public float readFloat(){
		float f = OTypeCoder.toFloat(m_AppBinary, m_ReadPos);
		m_ReadPos += 4;
		return f;
	}

	public double readDouble(){
		double d = OTypeCoder.toDouble(m_AppBinary, m_ReadPos);
		m_ReadPos += 8;
		return d;
	}

	/**
	 * The byte count comes from the caller, which takes it from the constant tag. A size of 0
	 * gives an empty buffer.
	 */
	public String readUTF8(int size){
		checkSize(size, 1);
		byte[] buf = new byte[size];
		System.arraycopy(m_AppBinary, m_ReadPos, buf, 0, size);
		m_ReadPos += size;
		return OTypeCoder.toString(buf);
	}

	public byte[] readBinary(int size){
		checkSize(size, 1);
		byte[] binary = new byte[size];
		System.arraycopy(m_AppBinary, m_ReadPos, binary, 0, size);
		m_ReadPos += size;
		return binary;
	}
	
	public void seek(int pos){
		m_ReadPos = pos;
	}
	
	/**
	 * Dividing remaining by unit_size avoids the int overflow that count * unit_size could cause.
	 * Example: 100 bytes with the cursor at 20 and unit 16 leaves 80 bytes, allowing at most 5, so
	 * 6 throws. A cursor past the end counts as nothing left.
	 */
	private void checkSize(int count, int unit_size){
		int remaining = Math.max(0, m_AppBinary.length - m_ReadPos);
		if (count < 0 || count > remaining / unit_size){
			throw new IndexOutOfBoundsException("Size " + count + " exceeds remaining data at " + m_ReadPos);
		}
	}
	
	public int getReadPos(){
		return m_ReadPos;
	}
	
	/**
	 * size counts ints of 4 bytes each, and it is checked against the remaining bytes before
	 * allocation.
	 */
	public int[] readInstructions(int size){
		checkSize(size, 4);
		int[] instructions = new int[size];
		for (int i = 0 ; i < size ; i++){
			instructions[i] = OTypeCoder.toInt(m_AppBinary, m_ReadPos);
			m_ReadPos += 4;
		}
		return instructions;
	}	
}
