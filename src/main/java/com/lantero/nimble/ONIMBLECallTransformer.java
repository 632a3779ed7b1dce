package com.lantero.nimble;

import com.lantero.graph.ONode;
import com.lantero.graph.ONodeGraph;
import com.lantero.graph.ONodeGroup;

import java.util.ArrayList;

/**
 * This class reorganizes a list of functions into dispatches that make loops explicit.
 * Functions that loop with others are put into the same dispatch. A function that
 * calls itself or is blocking gets a dispatch of its own; all other functions stay
 * plain functions.
 */
public class ONIMBLECallTransformer {

	public ONIMBLECallTransformer()
	{
	}
	
	/**
	 * Marks m_Blocking and m_Recursive on the input program's own function objects, which the
	 * nodes reference.
	 */
	public OProgram applyTransform(OProgram input_program)
	{
		OProgram output_program = new OProgram();
		
		output_program.m_Struct = (OStruct) input_program.m_Struct.cloneExp();
		output_program.m_Classes.addAll(input_program.m_Classes);
		
		/* build call graph */
		ArrayList<ONode> nodes = new ArrayList<ONode>();
		for (int i = 0, n = input_program.m_Functions.size(); i < n; i++)
		{
			OFunction f = input_program.m_Functions.get(i);
			ONode node = new ONode(f.m_Name);
			node.m_Rep = f;
			nodes.add(node);
		}
		for (int i = 0, n = nodes.size(); i < n; i++)
		{
			ONode node = nodes.get(i);
			OFunction f = (OFunction) node.m_Rep;
			// Must run for every node before the grouping loop below reads m_Blocking.
			if (f.callsBlockingFunction(input_program))
			{
				f.m_Blocking = true;
			}
			createOutgoingEdges(node, f, nodes);
		}
		
		/* find strongly connected components of the graph */
		ONodeGraph call_graph = new ONodeGraph(nodes);
		ONodeGroup node_groups[] = call_graph.groupLoopingNodes();
		for (int i = 0; i < node_groups.length; i++)
		{
			ONodeGroup node_group = node_groups[i];
			ONode nodes_in_group[] = node_group.getNodes();
			if (nodes_in_group.length > 1)
			{
				/* 
				 * we have looping (more than 1 node in this group), so move these functions
				 * into a dispatch.
				 * */
				ODispatch dispatch = new ODispatch();
				dispatch.m_Name = "d" + output_program.m_Dispatches.size();
				for (int j = 0; j < nodes_in_group.length; j++)
				{
					OFunction f = (OFunction) nodes_in_group[j].m_Rep;
					// Set before cloning so the dispatch copy carries the flag. The input function
					// keeps it too.
					f.m_Recursive = true;
					dispatch.m_Functions.add((OFunction) f.cloneExp());
				}
				output_program.m_Dispatches.add(dispatch);
			}
			else if (!nodes_in_group[0].m_Looping && !((OFunction) nodes_in_group[0].m_Rep).m_Blocking)
			{
				OFunction f = (OFunction) nodes_in_group[0].m_Rep;
				output_program.m_Functions.add(f);
			}
			else
			{
				ODispatch dispatch = new ODispatch();
				dispatch.m_Name = "d" + output_program.m_Dispatches.size();
				OFunction f = (OFunction) nodes_in_group[0].m_Rep;
				if (nodes_in_group[0].m_Looping)
					f.m_Recursive = true;
				dispatch.m_Functions.add(f);
				/* a blocking function that is not part of a looping group is also listed as a dispatch */
				output_program.m_Dispatches.add(dispatch);
			}
			
		}
		
		/*
		 * Fix function calls in dispatches now by assigning return labels.
		 */
		int dispatch_count = output_program.m_Dispatches.size();
		for (int i = 0; i < dispatch_count; i++)
		{
			ODispatch dispatch = output_program.m_Dispatches.get(i);
			int func_count = dispatch.m_Functions.size();
			for (int j = 0; j < func_count; j++)
			{
				OFunction function = dispatch.m_Functions.get(j);
				
				int max_label_id = function.getMaxLabelID();
				
				int next_label_id = max_label_id + 1;
				int exp_count = function.m_Exps.size();
				// Walks backwards so labels inserted at k+1 never shift expressions not yet
				// visited. Later calls get lower IDs: with max label 3 and calls at positions 2
				// and 5, position 5 gets 4 and position 2 gets 5.
				for (int k = exp_count - 1; k >= 0; k--)
				{
					OExp exp = function.m_Exps.get(k);
					if (exp instanceof OEval)
					{
						// The eval is replaced in place by a call, then the label follows it.
						OCall call = ((OEval) exp).convertToCall();
						function.m_Exps.remove(k);
						function.m_Exps.add(k, call);
						
						/* 
						 * position a return label after the original evaluation expression 
						 */
						OLabel label = new OLabel();
						label.m_ID = next_label_id++;
						call.m_ReturnLabel = label.m_ID;
						function.m_Exps.add(k + 1, label);
					}
					else if (exp instanceof OCall)
					{
						OCall call = (OCall) exp;
						
						/* 
						 * position a return label after the original call expression 
						 */
						OLabel label = new OLabel();
						label.m_ID = next_label_id++;
						call.m_ReturnLabel = label.m_ID;
						function.m_Exps.add(k + 1, label);
					}
				}
			}
		}
		
		return output_program;
	}
	
	/**
	 * Only OEval expressions create edges; OCall does not. A name matching several nodes gets an
	 * edge to each, and an unknown name adds none.
	 */
	private void createOutgoingEdges(ONode node, OFunction f, ArrayList<ONode> nodes)
	{
		for (int i = 0, n = f.m_Exps.size(); i < n; i++)
		{
			OExp exp = f.m_Exps.get(i);
			if (exp instanceof OEval)
			{
				OEval eval = (OEval) exp;
				String funcname = eval.m_Function;
				for (int j = 0, m = nodes.size(); j < m; j++)
				{
					ONode target = nodes.get(j);
					if (target.m_Name.equals(funcname))
					{
						node.addEdge(target);
					}
				}
			}
		}
	}
}
