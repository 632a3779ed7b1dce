package com.jalladex.webtools;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.tests.RunMain;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The schema-driven page generator, run from its main on its fixed file names, with binding classes of the test's own. */
public class OWebPageGeneratorTest
{
	public static class Form implements IItem, IContainer
	{
		List<IItem> m_Items = new ArrayList<IItem>();
		public void load(IContainer container, XMLCursor element) throws Exception { container.onLoadItem(this); }
		public void onLoadItem(IItem item) { m_Items.add(item); }
		public void writeHTML(Writer writer) throws Exception
		{
			writer.write("<form>");
			for (IItem item : m_Items) item.writeHTML(writer);
			writer.write("</form>");
		}
	}

	public static class Dish implements IItem
	{
		String m_Name;
		public void load(IContainer container, XMLCursor element) throws Exception
		{
			m_Name = element.getAttributeStringValue("name");
			container.onLoadItem(this);
		}
		public void writeHTML(Writer writer) throws Exception { writer.write("<input name='" + m_Name + "'/>"); }
	}

	@Test
	public void generatorBuildsThePageFromTheSchemaBindingsAndPrintsIt(@TempDir Path dir) throws Exception
	{
		Path schemas = Files.createDirectory(dir.resolve("C:\\localweb\\examplesite\\schema\\potluck"));
		Files.writeString(schemas.resolve("potluck.xml"), "<Schemas><PotluckForm binding='" + Form.class.getName() + "'/>"
			+ "<Dish binding='" + Dish.class.getName() + "'/></Schemas>");
		Files.writeString(dir.resolve("c:\\temp\\webtools\\PotluckRegForm.xml"), "<Page><PotluckForm><Dish name='salad'/><Dish name='pie'/><Other/></PotluckForm></Page>");
		String out = RunMain.run(dir.toFile(), OWebPageGenerator.class.getName());
		String page = "<form><input name='salad'/><input name='pie'/></form>";
		assertEquals(page, Files.readString(dir.resolve("C:\\localweb\\samplesite\\gospel\\PotluckRegForm.html")), out);
		assertTrue(out.contains(page + "\n"), out);
	}
}
