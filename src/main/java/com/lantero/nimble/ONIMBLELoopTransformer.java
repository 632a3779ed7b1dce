/*
 * Builds a control-flow graph over the labels of one function: one node per OLabel, with edges for
 * falling into the next label, for goto and if targets, from each catch source to its handler, and
 * from a throw to the else label of the latest try. A variable holding the node of the block being
 * scanned ties these steps together, and return, rethrow, goto and throw end that block. findLabel
 * maps each label ID back to its node.
 */
package com.lantero.nimble;

import com.lantero.graph.ONode;

import java.util.ArrayList;

/**
 * Take a program with jumps, etc., and recognize classic nested loops
 * by examining the label graph.
 */
public class ONIMBLELoopTransformer {

	public ONIMBLELoopTransformer()
	{
	}
	
	public OProgram recognizeNestedLoops(OProgram input_program)
	{
		OProgram output_program = new OProgram();
		
		// TODO
		
		return output_program;
	}
	
	/**
	 * Two passes are needed because goto, if and catch can name labels that appear later in the
	 * body, so every node must exist before any edge is added.
	 */
	private OFunction recognizeNestedLoops(OFunction input_function)
	{
		OFunction output_function = new OFunction();
		
		/*
		 * first create a node for each label
		 */
		ArrayList<ONode> nodes = new ArrayList<ONode>();
		int expcount = input_function.m_Exps.size();
		for (int i = 0; i < expcount; i++)
		{
			OExp exp = input_function.m_Exps.get(i);
			if (exp instanceof OLabel)
			{
				OLabel label = (OLabel) exp;
				ONode node = new ONode("L" + label.m_ID);
				node.m_LabelID = label.m_ID;
				nodes.add(node);
			}
		}
		/*
		 * build edges
		 */
		int try_else = -1;
		// Set to null after any jump or exit, so code after it adds no fall-through edge until the
		// next label opens a new block.
		ONode current_label_node = null;
		for (int i = 0; i < expcount; i++)
		{
			OExp exp = input_function.m_Exps.get(i);
			if (exp instanceof OCatch)
			{
				OCatch catchexp = (OCatch) exp;
				int fromcount = catchexp.m_From.size();
				// Catch edges do not depend on the current block: each From label gets an edge to
				// the handler label, wherever the catch appears.
				ONode thennode = findLabel(nodes, catchexp.m_Then);
				for (int j = 0; j < fromcount; j++)
				{
					OFrom from = catchexp.m_From.get(j);
					int fromlabel = from.m_Label;
					ONode fromnode = findLabel(nodes, fromlabel);
					fromnode.addEdge(thennode);
				}
			}
			else if (exp instanceof OTry)
			{
				OTry tryexp = (OTry) exp;
				// Only the most recent try is remembered; a later OTry overwrites this value.
				try_else = tryexp.m_Else;
			}
			else if (exp instanceof OGoto)
			{
				OGoto gotoexp = (OGoto) exp;
				ONode gotolabelnode = findLabel(nodes, gotoexp.m_Label);
				if (current_label_node != null)
				{
					current_label_node.addEdge(gotolabelnode);
				}
				current_label_node = null;
			}
			else if (exp instanceof OIf)
			{
				OIf ifexp = (OIf) exp;
				ONode thennode = findLabel(nodes, ifexp.m_Then);
				ONode elsenode = findLabel(nodes, ifexp.m_Else);
				if (current_label_node != null)
				{
					current_label_node.addEdge(thennode);
				}
				// Only an if whose else label exists ends the block; otherwise the block stays
				// open and falls through to the next label.
				if (elsenode != null && current_label_node != null)
				{
					current_label_node.addEdge(elsenode);
					current_label_node = null;
				}
			}
			else if (exp instanceof OLabel)
			{
				OLabel labelexp = (OLabel) exp;
				ONode new_label_node = findLabel(nodes, labelexp.m_ID);
				if (current_label_node != null)
				{
					// Reaching a label while a block is open means control falls into it.
					current_label_node.addEdge(new_label_node);
				}
				current_label_node = new_label_node;
			}
			else if (exp instanceof ORethrow)
			{
				current_label_node = null;
			}
			else if (exp instanceof OReturn)
			{
				current_label_node = null;
			}
			else if (exp instanceof OThrow)
			{
				if (current_label_node != null)
				{
					current_label_node.addEdge(findLabel(nodes, try_else));
				}
				current_label_node = null;
			}
		}
		
		return output_function;
	}
	
	private ONode findLabel(ArrayList<ONode> labelnodes, int label_to_find)
	{
		for (int i = 0, n = labelnodes.size(); i < n; i++)
		{
			// Returns the first node with this ID, or null when none matches.
			if (labelnodes.get(i).m_LabelID == label_to_find)
				return labelnodes.get(i);
		}
		return null;
	}
}
