package com.zenralor.frontend;

import static org.junit.jupiter.api.Assertions.*;

import com.zenralor.model.OContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OZenraLorFrontendForLanteRoTest
{
	@Test
	public void buildsAContextTreeForASourceFile(@TempDir Path dir) throws Exception
	{
		Path src = dir.resolve("A.java");
		Files.writeString(src, "package p;\nimport java.util.List;\nclass A { int f; void m() { if (f > 0) return; } }\n");
		OZenraLorFrontendForLanteRo frontend = new OZenraLorFrontendForLanteRo();
		frontend.processInputFiles(new String[] { src.toString() });
		assertEquals(1, frontend.m_Models.size());

		java.lang.reflect.Field cuField = frontend.m_Models.get(0).getClass().getDeclaredField("m_CompilationUnit");
		cuField.setAccessible(true);
		CompilationUnit cu = (CompilationUnit)cuField.get(frontend.m_Models.get(0));
		OContext root = (OContext)cu.getProperty("com_zenralor_model_OContext");
		assertEquals(OContext.COMPILATION_UNIT, root.m_Type);
		assertEquals(OContext.PACKAGE_DECLARATION, root.m_Children.get(0).m_Type);
		assertEquals(OContext.IMPORT_DECLARATION, root.m_Children.get(1).m_Type);
		OContext type = root.m_Children.get(2);
		assertEquals(OContext.TYPE_DECLARATION, type.m_Type);
		OContext method = type.m_Children.get(type.m_Children.size() - 1);
		assertEquals(OContext.METHOD_DECLARATION, method.m_Type);
		OContext body = method.m_Children.get(method.m_Children.size() - 1);
		assertEquals(OContext.BLOCK, body.m_Type);
		assertEquals(OContext.IF_STATEMENT, body.m_Children.get(0).m_Type);
	}
}
