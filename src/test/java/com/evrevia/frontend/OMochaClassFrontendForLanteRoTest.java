package com.evrevia.frontend;

import static org.junit.jupiter.api.Assertions.*;

import com.evrevia.commons.MApplicationDefinition;
import com.evrevia.commons.MApplicationReader;
import com.evrevia.commons.MApplicationWriter;
import com.evrevia.commons.MClassDefinition;
import com.evrevia.commons.MMethodDefinition;
import com.evrevia.commons.MMethodReader;
import com.evrevia.exporter.MMethodCPPExporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OMochaClassFrontendForLanteRoTest
{
	@TempDir
	Path m_Dir;

	private static final String OBJECT = "package java.lang; public class Object { public Object() {} public int hashCode() { return 7; } }";
	// Shape names Sized before it is declared; Base only inherits its constructor key and leaves
	// Sized.area unimplemented.
	private static final String BASE = "package p; public abstract class Base implements Sized { }";
	private static final String SIZED = "package p; public interface Sized { int area(); }";
	private static final String SHAPE = "package p; public class Shape extends Base { int m_Size; Sized m_Other; static final int LIMIT = 100;"
		+ " public Shape(int size) { m_Size = size; }"
		+ " public int area() { return m_Size * m_Size; }"
		+ " public int clamp(int v) { if (v > LIMIT) v = LIMIT; else v = v - 1; return v + m_Size; } }";
	private static final String SQUARE = "package p; public class Square extends Shape { long m_Scale = 3L;"
		+ " public Square(int size) { super(size); }"
		+ " public int area() { return m_Size * 4 + (int)m_Scale; }"
		+ " public static int twice(Shape s) { return s.area() * 2; } }";

	// Compiles the sources for Java 8 (the class reader takes no invokedynamic) and imports them.
	private MApplicationDefinition importClasses(String... sources) throws Exception
	{
		List<String> args = new ArrayList<>(Arrays.asList("--release", "8", "-d", m_Dir.resolve("classes").toString()));
		List<String> classfiles = new ArrayList<>();
		for (String src : sources)
		{
			Matcher m = Pattern.compile("package (\\S+); public (?:abstract class|class|interface) (\\w+)").matcher(src);
			assertTrue(m.find());
			String name = m.group(1).replace('.', '/') + "/" + m.group(2);
			Path file = m_Dir.resolve("src/" + name + ".java");
			Files.createDirectories(file.getParent());
			Files.writeString(file, src);
			args.add(file.toString());
			classfiles.add(m_Dir.resolve("classes/" + name + ".class").toString());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		OMochaClassFrontendForLanteRo frontend = new OMochaClassFrontendForLanteRo();
		frontend.processInputFiles(classfiles.toArray(new String[0]));
		return frontend.m_ApplicationDefinition;
	}

	@Test
	public void importsWritesAndReadsBackAClosedSetOfClasses() throws Exception
	{
		MApplicationDefinition appdef = importClasses(OBJECT, SHAPE, SQUARE, BASE, SIZED);
		assertEquals(5, appdef.m_ClassDefinitions.length);
		MClassDefinition object = appdef.m_ClassDefinitions[0];
		MClassDefinition shape = appdef.m_ClassDefinitions[1];
		assertEquals(0, object.m_SuperClassIDs.length);
		assertEquals(1027, shape.m_SuperClassIDs[0]);
		assertArrayEquals(new int[] { 1024, 1028 }, appdef.m_ClassDefinitions[3].m_SuperClassIDs);
		assertNull(appdef.m_ClassDefinitions[3].m_AllInterfaceImplmentations[0].m_MethodImplementations[0]);
		assertEquals(1025, appdef.m_ClassDefinitions[2].m_SuperClassIDs[0]);
		// one body per method: Object() is a single return
		assertArrayEquals(new int[] { 204 }, object.m_MethodDefinitions[0].m_Instructions);
		assertEquals(3, shape.m_MethodDefinitions.length);
		// Square.area overrides Shape.area, so both hold one method key
		assertEquals(shape.m_MethodDefinitions[1].m_MethodKey, appdef.m_ClassDefinitions[2].m_MethodDefinitions[1].m_MethodKey);

		// the branch targets of clamp are instruction PCs of the reader
		TreeSet<Integer> pcs = new TreeSet<>();
		TreeSet<Integer> targets = new TreeSet<>();
		new MMethodReader() {
			public void on_pc(int pc) { pcs.add(pc); }
			public void on_ifLeI(int sp_val1, int sp_val2, int gotopc) { targets.add(gotopc); }
			public void on_gotoP(int gotopc) { targets.add(gotopc); }
		}.read(shape.m_MethodDefinitions[2].m_Instructions);
		assertEquals(2, targets.size());
		assertTrue(targets.first() > 0 && pcs.containsAll(targets), pcs + " " + targets);

		MApplicationWriter writer = new MApplicationWriter();
		writer.writeApplication(appdef);
		byte[] bytes = writer.toBytes();
		MApplicationReader reader = new MApplicationReader();
		reader.setBytes(bytes);
		MApplicationDefinition back = reader.readApplication(true);
		assertEquals("p/Square", back.m_ClassDefinitions[2].m_FullClassName.m_Value);
		assertTrue(Arrays.asList(back.m_ClassDefinitions[1].m_ConstantDefinitions).contains(shape.m_FieldDefinitions[2].m_StaticValue));
		assertNull(back.m_ClassDefinitions[3].m_AllInterfaceImplmentations[0].m_MethodImplementations[0]);
		for (int i = 0; i < 5; i++)
		{
			MMethodDefinition[] methods = appdef.m_ClassDefinitions[i].m_MethodDefinitions;
			for (int j = 0; j < methods.length; j++)
				assertArrayEquals(methods[j].m_Instructions, back.m_ClassDefinitions[i].m_MethodDefinitions[j].m_Instructions);
		}
		MApplicationWriter again = new MApplicationWriter();
		again.writeApplication(back);
		assertArrayEquals(bytes, again.toBytes());
	}

	@Test
	public void exportedMethodsHaveALabelForEveryGoto() throws Exception
	{
		MApplicationDefinition appdef = importClasses(OBJECT, SHAPE, SQUARE, BASE, SIZED);
		int gotos = 0;
		for (MClassDefinition cd : appdef.m_ClassDefinitions)
		{
			for (MMethodDefinition md : cd.m_MethodDefinitions)
			{
				MMethodCPPExporter exporter = new MMethodCPPExporter();
				exporter.read(md.m_Instructions);
				String code = "\r\n" + exporter.m_Code;
				Matcher m = Pattern.compile("goto PC(\\d+);").matcher(code);
				while (m.find())
				{
					gotos++;
					assertTrue(code.contains("\r\nPC" + m.group(1) + ":\r\n"), code);
				}
			}
		}
		assertTrue(gotos > 0);
	}

	@Test
	public void exportedCreationsAndInstanceOfStoreTheirResults() throws Exception
	{
		MApplicationDefinition appdef = importClasses(OBJECT, "package p; public class Maker {"
			+ " public static int make(Object o) { Object m = new Maker(); int[] a = new int[3]; Object[] b = new Object[2];"
			+ " return (o instanceof Maker ? 1 : 0) + a.length + b.length + m.hashCode(); } }");
		MMethodCPPExporter exporter = new MMethodCPPExporter();
		exporter.read(appdef.m_ClassDefinitions[1].m_MethodDefinitions[1].m_Instructions);
		String code = exporter.m_Code.toString();
		for (String made : new String[] { "newInstance(", "_intArray->_new_int(", "_ObjectArray->_new_int(", "isInstance_Object(" })
		{
			Matcher m = Pattern.compile("f->r([a-z])=[^\\r]*" + Pattern.quote(made) + "[^\\r]*\\r\\n(PC\\d+:\\r\\n)?f->s\\1\\d+=f->r\\1;").matcher(code);
			assertTrue(m.find(), made + " is not stored:\n" + code);
		}
	}

	@Test
	public void aClassOutsideTheSetStopsTheImport()
	{
		RuntimeException e = assertThrows(RuntimeException.class, () -> importClasses(OBJECT,
			"package p; public class Lonely { Object m_Other = new Other(); } class Other {}"));
		assertEquals("getClassID not found for p/Other", e.getMessage());
	}

	@Test
	public void postIncrementOfAFieldImports() throws Exception
	{
		MApplicationDefinition appdef = importClasses(OBJECT, "package p; public class Counter { int n; public int next() { return n++; } }");
		assertTrue(appdef.m_ClassDefinitions[1].m_MethodDefinitions[1].m_Instructions.length > 0);
	}
}
