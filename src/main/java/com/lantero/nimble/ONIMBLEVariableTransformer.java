/*
 * Rewrites each function of a program so that its local fields are renamed onto a smaller set of
 * shared numbered fields. reduceLocalVars first flattens a function's args and expressions into a
 * list of ONode objects, one per read, write, call or control step, joined by fall-through edges.
 * A second pass adds jump edges for ifs, gotos and catches once every label node exists. Next it
 * picks a store type and a slot depth for each set and arg node and copies them to that node's
 * recorded get nodes. Finally it walks the nodes in order and emits new expressions whose field
 * names come from getNewFieldName, adding matching fields to the output struct through
 * renameField.
 */
package com.lantero.nimble;

import com.lantero.graph.ONode;
import com.lantero.graph.ONodeGraph;
import com.lantero.graph.ONodePath;
import com.lantero.graph.ONodePaths;

import java.util.ArrayList;

// The ONIMBLEVariableTransformer exists to reduce the storage used by local
// fields. Fields that are only referenced within a small region of CFG nodes
// can share the same "stack" locations as long as we are certain that pushes
// and pulls will be matched.
//
// This optimization is performed by building a node graph of each OFunction.
public class ONIMBLEVariableTransformer 
{
  /**
   * Builds a new program rather than changing the input: each top-level function and each
   * dispatch's functions go through reduceLocalVars, in their original order.
   */
  public OProgram applyTransform(OProgram input_program)
  {
    OProgram output_program = new OProgram();
    // The struct is cloned, but the class entries are added as they are, without cloneExp, so
    // input and output hold the same class objects.
    output_program.m_Struct = (OStruct) input_program.m_Struct.cloneExp();
    output_program.m_Classes.addAll(input_program.m_Classes);

    int n = input_program.m_Functions.size();
    for(int i = 0; i < n; i++) {
      output_program.m_Functions.add(reduceLocalVars(input_program.m_Functions.get(i)));
    }

    n = input_program.m_Dispatches.size();
    for(int i = 0; i < n; i++) {
      output_program.m_Dispatches.add(reduceLocalVarsForDispatch(input_program.m_Dispatches.get(i)));
    }

    return output_program;
  }

  /**
   * Copies the name and virtual flag of the dispatch and rebuilds each of its functions through
   * the same per-function transform used for top-level functions.
   */
  private ODispatch reduceLocalVarsForDispatch(ODispatch input_dispatch)
  {
    ODispatch output_dispatch = new ODispatch();
    output_dispatch.m_Name = input_dispatch.m_Name;
    output_dispatch.m_Virtual = input_dispatch.m_Virtual;

    int n = input_dispatch.m_Functions.size();
    for(int i = 0; i < n; i++) {
      output_dispatch.m_Functions.add(reduceLocalVars(input_dispatch.m_Functions.get(i)));
    }

    return output_dispatch;
  }

  /**
   * Runs four passes over one function: build nodes with fall-through edges, add jump edges, mark
   * register use and assign slots, then emit renamed expressions. Each pass reads flags written by
   * the one before, so they must run in this order.
   */
  private OFunction reduceLocalVars(OFunction input_function) 
  {
    OFunction output_function = new OFunction();

    // The exps are wrapped in ONode objects to become a graph.

    // The m_Rep of each node will be the original node in the input fuction.
  
    // Convert to the ONode Format
    ArrayList<ONode> nodes = new ArrayList<ONode>();
      
    // Args Become Set Statements
    int argcount = input_function.m_Args.size();
    // Args are added before any expression, so node 0 is the first arg, or the first expression's
    // first node when there are no args.
    for(int i = 0; i < argcount; i++) {
      OArg arg = input_function.m_Args.get(i);      
      addArg(nodes, arg);
    }

    int expcount = input_function.m_Exps.size();
    // Each known expression type adds its own nodes. An unknown type is only logged and gets no
    // node, so it is missing from the output function.
    for(int i = 0; i < expcount; i++) {
      OExp exp = input_function.m_Exps.get(i);
      if(exp instanceof OSet) {
	addSet(nodes, (OSet)exp);
      }
      else if(exp instanceof OGet) {
	addGet(nodes, (OGet)exp);
      }
      else if(exp instanceof OIf) { 
	addIf(nodes, (OIf)exp);
      }
      else if(exp instanceof OCall) {
	addCall(nodes, (OCall)exp);
      }
      else if(exp instanceof OEval) {
	addEval(nodes, (OEval)exp);
      }
      else if(exp instanceof OReturn) {
	addReturn(nodes, (OReturn)exp);
      }
      else if(exp instanceof OThrow) {
	addThrow(nodes, (OThrow)exp);
      }
      else if(exp instanceof OCatch) {
	addCatch(nodes, (OCatch)exp);
      }
      else if(exp instanceof ORethrow) {
	addRethrow(nodes, (ORethrow)exp);
      }
      else if(exp instanceof OLabel) {
	addLabel(nodes, (OLabel)exp);
      }
      else if(exp instanceof OTry) {
	addTry(nodes, (OTry)exp);
      }
      else if(exp instanceof OGoto) {
	addGoto(nodes, (OGoto)exp);
      }
      else {
	System.out.println("Unknown exp type "+ exp);

      }
    }

    int nodecount = nodes.size();
    // Jump edges are added only after every node exists, because an if, goto or catch can name a
    // label that appears later in the list.
    for(int i = 0; i < nodecount; i++) {
      ONode node = nodes.get(i);
      if(node.m_Name.equals("if")) {
	processIfNode(nodes, node);
      }
      else if(node.m_Name.equals("catch")) {
	processCatchNode(nodes, node);
      }
      else if(node.m_Name.equals("goto")) {
	processGotoNode(nodes, node);
      }
    }

    // Now iterate through the graph and look for sets and args. 
    
    ONodeGraph graph = new ONodeGraph(nodes);

    for(int i = 0; i < nodecount; i++) {
      ONode node = nodes.get(i);

      if(node.m_Name.startsWith("set.") ||
	 node.m_Name.startsWith("arg.")) {

	// Both prefixes are four characters long, so "set.count" and "arg.count" both give "count".
	String var = node.m_Name.substring(4);

	// Starts true and is cleared once any path from this set or arg to one of its last gets passes
	// through a call node.
	boolean can_store_in_register = true;

	// For each set and arg, traverse the graph nodes and find 
	// all of the get nodes for the same variable name.

	ArrayList<ONode> lastgetnodes = findLastGet(graph, node, var);
	// Kept on the node so the slot pass can copy this node's slot and store type onto the same get
	// nodes.
	node.m_LastGetNodes = lastgetnodes;

	// Check each get node to make sure we can store in a register.
	// At this point, we only check for a call between the get and
	// the set node.  (ignoring catch nodes)

	for(int j = 0; j < lastgetnodes.size(); j++) {
	  ONode lastgetnode = lastgetnodes.get(j);
	  
	  // Marks the get as the point where the value may be released, which lets computeStackDepth
	  // pop one entry for it.
	  lastgetnode.m_CanFree = true;

	  // After a call has been found, the remaining gets are still marked freeable but their paths
	  // are not listed again.
	  if(can_store_in_register) {
	  
	    // List all paths from the set to the get node, and make sure there are
	    // no call expressions between

	    ONodePaths paths = graph.listConnectPaths(node, lastgetnode);
	  
	    for(int k = 0; k < paths.m_NodePaths.length; k++) {
	      
	      ONodePath path = paths.m_NodePaths[k];

	      for(int l = 0; l < path.m_Nodes.length; l++) {
		// Both OCall and OEval nodes are named "call", so either one on a path blocks register
		// storage.
		if(path.m_Nodes[l].m_Name.equals("call")) {
		  can_store_in_register = false;
		  break;
		}
	      }
	    
	      if(!can_store_in_register)
		break;
	    }
	  }
	}

	// The flags are written only on success; when the check fails, the set and its gets keep
	// whatever m_UseRegister value they already had.
	if(can_store_in_register) {
	  node.m_UseRegister = can_store_in_register;
	  for(int j = 0; j < lastgetnodes.size(); j++) {
	    ONode lastgetnode = lastgetnodes.get(j);
	    lastgetnode.m_UseRegister = true;
	  }	  
	}
      }
    }

    // Now, compute the m_Slot and m_StoreType values for each get and set node. 
    // This value lets us know where on the own stack to store that specific 
    // variable.
 
    // To do this, we walk back to the start node, then find all paths 
    // to the current node.  We use the max depth of the stack as the 
    // final value
    
    ONode homenode = nodes.get(0);
    // Slot pass: a variable's slot is the deepest stack reached, for its store type, on any path
    // from the first node to its set or arg.
    for(int i = 0; i < nodecount; i++) {
      ONode node = nodes.get(i);

      if(node.m_Name.startsWith("set.") ||
	 node.m_Name.startsWith("arg.")) {
	// getStoreType reads m_UseRegister, so this pass depends on the register pass above having
	// finished.
	int storetype = getStoreType(input_function, node);

	int slotpos = 0;

	// Needs at least one node: on an empty node list, nodes.get(0) above throws
	// IndexOutOfBoundsException.
	ONodePaths paths = graph.listConnectPaths(homenode, node);
	for(int j = 0; j < paths.m_NodePaths.length; j++) {
	  int path_stack_depth = computeStackDepth(input_function, 
						   storetype,
						   paths.m_NodePaths[j]);
	  // Keeps the maximum over all paths, and since slotpos starts at 0 a negative depth never
	  // lowers it. Paths with depths 1 and 3 give slot 3.
	  if(path_stack_depth > slotpos) {
	    slotpos = path_stack_depth;
	  }
	}

	node.m_Slot = slotpos;
	node.m_StoreType = storetype;

	// The get nodes take the same slot and store type as their set, so getNewFieldName produces
	// the same field name for the write and its reads.
	ArrayList<ONode> lastgetnodes = node.m_LastGetNodes;
	for(int j = 0; j < lastgetnodes.size(); j++)
	{
	  ONode getnode = lastgetnodes.get(j);
	  getnode.m_Slot = slotpos;
	  getnode.m_StoreType = storetype;
	}
      }
    }

    // At this point, it should be possible to just flush the graph
    // into the output function so long as the gets and sets are
    // properly transmuted.

    output_function.m_Name = input_function.m_Name;
    output_function.m_ReturnRepType = input_function.m_ReturnRepType;
    output_function.m_ReturnDim = input_function.m_ReturnDim;
    output_function.m_ReturnClass = input_function.m_ReturnClass;
    output_function.m_Throws = input_function.m_Throws;
  
    // Virtuals and args are cloned into the output, while the emission loop below also adds one
    // renamed OArg expression per arg node.
    int n  = input_function.m_Virtuals.size();
    for(int i = 0; i < n; i++)
      output_function.m_Virtuals.add((OVirtual) input_function.m_Virtuals.get(i).cloneExp());

    n = input_function.m_Args.size();
    for(int i = 0; i <n; i++)
      output_function.m_Args.add((OArg) input_function.m_Args.get(i).cloneExp());

    n = input_function.m_Exps.size();

    ArrayList<String> input_struct_names = new ArrayList<String>();
    ArrayList<String> output_struct_names = new ArrayList<String>();

    // Emission runs in node order, which is args first and then expressions with each one's value
    // reads placed before it.
    for(int i = 0; i < nodecount; i++)
    {
      ONode node = nodes.get(i);

      if(node.m_Name.startsWith("arg.")) {
	
	// Only m_Field is set on the new arg; it takes the shared slot name instead of the original
	// field name.
	OArg input_arg = (OArg) node.m_Rep;
	OArg output_arg = new OArg();

	// The name is built from store type and slot, for example type 5 and slot 2 give "S5_2".
	// Different variables given the same pair share one field.
	output_arg.m_Field = getNewFieldName(node);
	
	// Adds at most one struct field per new name, cloned from the first original field renamed to
	// it.
	renameField(input_function.m_Struct, output_function.m_Struct, input_arg.m_Field, output_arg.m_Field);
	output_function.m_Exps.add(output_arg);
      }
      else if(node.m_Name.startsWith("set.") ||
	      node.m_Name.startsWith("setfield.")) {

	OSet input_set = (OSet) node.m_Rep;	  
	OSet output_set = new OSet();

	// Literal values are cloned, while get, call and eval values are rebuilt so that their own
	// field references are renamed too.
	if(input_set.m_ValueExp instanceof OLiteral)
	{
	  output_set.m_ValueExp = input_set.m_ValueExp.cloneExp();
	}
	else if(input_set.m_ValueExp instanceof OGet) {
	  OGet input_get = (OGet) input_set.m_ValueExp;
	  OGet ouptput_get = outputGet(nodes, input_get);
	  output_set.m_ValueExp = ouptput_get;
	}
	else if(input_set.m_ValueExp instanceof OCall) {
	  OCall input_call = (OCall) input_set.m_ValueExp;
	  OCall output_call = outputCall(nodes, input_call);
	  output_set.m_ValueExp = output_call;
	}
	else if(input_set.m_ValueExp instanceof OEval) {
	  OEval input_eval = (OEval) input_set.m_ValueExp;
	  OEval output_eval = outputEval(nodes, input_eval);
	  output_set.m_ValueExp = output_eval;
	}

	// The target is rebuilt step by step through findGetNode, which matches this set's own set or
	// get nodes.
	output_set.m_FieldExp = outputFieldExp(nodes, input_set, input_set.m_FieldExp);
	// Only single-step "set." targets rename a struct field; a "setfield." target writes through a
	// path of several steps, and its struct fields are not added here.
	if(node.m_Name.startsWith("set.")) {
	  renameField(input_function.m_Struct, output_function.m_Struct, input_set.m_FieldExp.m_StepNames[0], output_set.m_FieldExp.m_StepNames[0]);
	}
	output_function.m_Exps.add(output_set);
      }
      else if(node.m_Name.startsWith("get.") && node.m_Rep instanceof OGet) {
	// Get statements are simply correctly outputting their variable names

	OGet input_get = (OGet) node.m_Rep;
	OGet output_get = new OGet();
	output_get.m_FieldExp = outputFieldExp(nodes, input_get, input_get.m_FieldExp);
	output_function.m_Exps.add(output_get);	
      }
      else if(node.m_Name.equals("call") && node.m_Rep instanceof OCall && !isSetValue(nodes, node.m_Rep)) {
	OCall input_call = (OCall) node.m_Rep;
	OCall output_call = outputCall(nodes, input_call);	
	output_function.m_Exps.add(output_call);
      }
      else if(node.m_Name.equals("call") && node.m_Rep instanceof OEval && !isSetValue(nodes, node.m_Rep)) {
	OEval input_eval = (OEval) node.m_Rep;
	OEval output_eval = outputEval(nodes, input_eval);	
	output_function.m_Exps.add(output_eval);
      }
      else if(node.m_Name.equals("if")) {
	OIf input_if = (OIf) node.m_Rep;
	OIf output_if = outputIf(nodes, input_if);
	output_function.m_Exps.add(output_if);
      }
      else if(node.m_Name.equals("return")) {
	OReturn input_return = (OReturn) node.m_Rep;
	OReturn output_return = outputReturn(nodes, input_return);
	output_function.m_Exps.add(output_return);
      }
      else if(node.m_Name.equals("throw")) {
	OThrow input_throw = (OThrow) node.m_Rep;
	OThrow output_throw = outputThrow(nodes, input_throw);
	output_function.m_Exps.add(output_throw);
      }
      else if(node.m_Name.equals("catch") ||
	      node.m_Name.equals("goto") ||
	      node.m_Name.equals("literal") ||
	      node.m_Name.equals("label") ||
	      node.m_Name.equals("rethrow") ||
	      node.m_Name.equals("try")) {
	OExp output_exp = node.m_Rep.cloneExp();
	output_function.m_Exps.add(output_exp);
      }
    }

    return output_function;
  }

  /**
   * Compares by reference, so only the exact expression object stored as some set's value counts,
   * not an equal copy.
   */
  private boolean isSetValue(ArrayList<ONode> nodes, Object exp) {
    for(int i = 0; i < nodes.size(); i++) {
      Object rep = nodes.get(i).m_Rep;
      if(rep instanceof OSet && ((OSet) rep).m_ValueExp == exp)
        return true;
    }
    return false;
  }

  /**
   * Keeps the target function and return label, and rebuilds the argument list with renamed reads.
   */
  private OCall outputCall(ArrayList<ONode> nodes, OCall input_call) {
    OCall output_call = new OCall();
    output_call.m_Function = input_call.m_Function;
    output_call.m_ReturnLabel = input_call.m_ReturnLabel;

    for(int j = 0; j < input_call.m_ArgExps.size(); j++) {	
      OExp exp = input_call.m_ArgExps.get(j);
      // Literal args are cloned and get args are renamed. Any other arg kind is logged and
      // dropped, so the output can have fewer arguments than the input.
      if(exp instanceof OLiteral)
        output_call.m_ArgExps.add(exp.cloneExp());
      else if(exp instanceof OGet) {
	OGet output_get = outputGet(nodes, (OGet)exp);
	output_call.m_ArgExps.add(output_get);
      }
      else {
	System.out.println("Call with arguments that are netierh Literal or Get " + exp);
      }
    }

    return output_call;
  }
  
  /**
   * Follows the same rules as outputCall, but an eval carries no return label.
   */
  private OEval outputEval(ArrayList<ONode> nodes, OEval input_eval) {
    OEval output_eval = new OEval();
    output_eval.m_Function = input_eval.m_Function;

    for(int j = 0; j < input_eval.m_ArgExps.size(); j++) {	
      OExp exp = input_eval.m_ArgExps.get(j);
      if(exp instanceof OLiteral)
        output_eval.m_ArgExps.add(exp.cloneExp());
      else if(exp instanceof OGet) {
	OGet output_get = outputGet(nodes, (OGet)exp);
	output_eval.m_ArgExps.add(output_get);
      }
      else {
	System.out.println("Call with arguments that are neither Literal or Get " + exp);
      }
    }
    
    return output_eval;    
  }

  /**
   * The then and else label ids are copied as they are; they still match because label expressions
   * are cloned unchanged.
   */
  private OIf outputIf(ArrayList<ONode> nodes, OIf input_if) {
    OIf output_if = new OIf();
    output_if.m_Else = input_if.m_Else;
    output_if.m_Then = input_if.m_Then;
    
    if(input_if.m_ValueExp instanceof OLiteral) {
      output_if.m_ValueExp =  input_if.m_ValueExp.cloneExp();
    }
    else if(input_if.m_ValueExp instanceof OGet) {
      output_if.m_ValueExp = outputGet(nodes, (OGet) input_if.m_ValueExp);
    }
    else {
      System.out.println("If with argument that is neither Literal or Get " + input_if.m_ValueExp);      
    }

    return output_if;
  }

  /**
   * The return value follows the same literal-or-get rule; any other value is logged and left
   * unset.
   */
  private OReturn outputReturn(ArrayList<ONode> nodes, OReturn input_return) {
    OReturn output_return = new OReturn();

    if(input_return.m_ValueExp instanceof OLiteral) {
      output_return.m_ValueExp =  input_return.m_ValueExp.cloneExp();
    }
    else if(input_return.m_ValueExp instanceof OGet) {
      output_return.m_ValueExp = outputGet(nodes, (OGet) input_return.m_ValueExp);
    }
    else {
      System.out.println("Return with argument that is neither Literal or Get " + input_return.m_ValueExp);      
    }

    return output_return;
  }

  /**
   * Throw values follow the same literal-or-get rule as returns.
   */
  private OThrow outputThrow(ArrayList<ONode> nodes, OThrow input_throw) {
    OThrow output_throw = new OThrow();

    if(input_throw.m_ValueExp instanceof OLiteral) {
      output_throw.m_ValueExp =  input_throw.m_ValueExp.cloneExp();
    }
    else if(input_throw.m_ValueExp instanceof OGet) {
      output_throw.m_ValueExp = outputGet(nodes, (OGet) input_throw.m_ValueExp);
    }
    else {
      System.out.println("Return with argument that is neither Literal or Get " + input_throw.m_ValueExp);      
    }

    return output_throw;
  }

  /**
   * Wraps a renamed field expression in a new OGet; the lookup uses the original input_get as the
   * key.
   */
  private OGet outputGet(ArrayList<ONode> nodes, OGet input_get) {
    OGet output_get = new OGet();    
    OFieldExp input_fieldexp = input_get.m_FieldExp;
    OFieldExp output_fieldexp = outputFieldExp(nodes, input_get, input_fieldexp);
    output_get.m_FieldExp = output_fieldexp;
    return output_get;
  }

  /**
   * Rebuilds a field path with each step's name replaced by the slot name of its node. Axes and
   * rep types are copied as they are.
   */
  private OFieldExp outputFieldExp(ArrayList<ONode> nodes, OExp rep, OFieldExp input_fieldexp) 
  {
    String[] output_stepnames = new String[input_fieldexp.m_StepNames.length];
    EAxis[] output_stepaxes = new EAxis[input_fieldexp.m_StepAxes.length];
    ERepType[] output_stepreptypes = new ERepType[input_fieldexp.m_StepRepTypes.length];
      
    for(int i = 0; i < output_stepnames.length; i++) {
      // Steps with no matching node, such as digit-led steps that never got a get node, keep their
      // original names. Steps "a" and "1" become, for example, "S5_0" and "1".
      ONode get_node = findGetNode(nodes, rep, input_fieldexp.m_StepNames[i]);
      output_stepnames[i] = (get_node != null) ? getNewFieldName(get_node) : input_fieldexp.m_StepNames[i];
    }

    System.arraycopy(input_fieldexp.m_StepAxes, 0, output_stepaxes, 0, output_stepaxes.length);
    System.arraycopy(input_fieldexp.m_StepRepTypes, 0, output_stepreptypes, 0, output_stepreptypes.length);

    OFieldExp output_fieldexp = new OFieldExp(output_stepnames, 
					      output_stepaxes,
					      output_stepreptypes);
    return output_fieldexp;
  }

  /**
   * Matches a node built from this same expression object and named get or set of the step name,
   * so a set target is renamed through its own set node. The first match in list order wins.
   */
  private ONode findGetNode(ArrayList<ONode> nodes, OExp rep, String var) {
    int n = nodes.size();
    String getvar = "get."+var;
    for(int i = 0; i < n; i++) {
      ONode node = nodes.get(i);
      if(node.m_Rep == rep) {
	if(node.m_Name.equals(getvar) || node.m_Name.equals("set."+var)) {
	  return node;
	}
      }
    }
    return null;
  }

  /**
   * The result can be negative when more freeable gets than sets of this type lie on the path; the
   * caller's comparison against 0 keeps the slot at 0 or higher.
   */
  private int computeStackDepth(OFunction input_function,
			      int storetype,
			      ONodePath path) {

    // Along one path, each set or arg of the given store type pushes one entry. Each get marked m_CanFree
    // of that type pops one. With sets of "a" and "b" and then a freeable get of "a", all of type
    // 5, the depth is 1.
    int stacksize = 0;        
    for(int i = 0; i < path.m_Nodes.length; i++) {
	ONode node = path.m_Nodes[i];
	if(node.m_Name.startsWith("set.") || node.m_Name.startsWith("arg.")) {
	    if(getStoreType(input_function, node) == storetype) {
		stacksize += 1;
	    }
	}
	else if(node.m_Name.startsWith("get.")) {
	    if(node.m_CanFree) {
		if(getStoreType(input_function, node) == storetype) {
		    stacksize -= 1;
		}
	    }
	}
    }
    return stacksize;
  }

  /**
   * Register-held values use store types 0 to 2 and the others use 4 to 6. Within each group,
   * refs, long or double values, and all remaining types are kept apart, so they never share a
   * slot.
   */
  private int getStoreType(OFunction function, ONode node) {
    String name = node.m_Name;
      // Only "get.", "set." and "arg." nodes are accepted. Any other name is logged and gives -1, which
      // matches no real store type.
      if((!name.startsWith("get.")) && (!name.startsWith("set.")) && (!name.startsWith("arg."))) {
	  System.out.println("Invalid call to getStoreType!");
	  return -1;
      }
      String var = name.substring(4);
      // The field is looked up in the input function's struct by the name without its prefix, so
      // this must be called with an input-side node.
      OField field = function.m_Struct.getField(var);
      
      if(node.m_UseRegister) {
	if(field.m_RepType == ERepType.REPTYPE_ref)
	  return 0;
	else if((field.m_RepType == ERepType.REPTYPE_long) ||
		    (field.m_RepType == ERepType.REPTYPE_double))
	  return 2;
	else 
	  return 1;
      }
      else {
	if(field.m_RepType == ERepType.REPTYPE_ref)
	  return 4;
	else if((field.m_RepType == ERepType.REPTYPE_long) ||
	  (field.m_RepType == ERepType.REPTYPE_double))
	  return 6;
	else
	  return 5;
    }
  }

  private ArrayList<ONode> findLastGet(ONodeGraph graph,
				       ONode node,
				       String var) {
    // Currently always returns an empty list.
    ArrayList<ONode> lastgets = new ArrayList<ONode>();
    return lastgets;
  }

  /**
   * Links the new node to the previous node as its fall-through successor, except when the
   * previous node always transfers control elsewhere.
   */
  private void addNode(ArrayList<ONode> nodes, ONode node) {
    // The first node has no predecessor, so it is only appended.
    if(nodes.size() == 0) {
      nodes.add(node);
      return;
    }

    ONode prevnode = nodes.get(nodes.size()-1);
    // No fall-through edge is added after if, return, throw, goto or rethrow nodes; the successors
    // of if, goto and catch nodes come from the process methods instead.
    if(prevnode.m_Name.equals("if") ||
       prevnode.m_Name.equals("return") ||
       prevnode.m_Name.equals("throw") ||
       prevnode.m_Name.equals("goto") ||
       prevnode.m_Name.equals("rethrow")) {
      nodes.add(node);
    }
    else {
      prevnode.addEdge(node);
      nodes.add(node);
    }
  }

  /**
   * Arg nodes act as writes of the arg's field at function entry.
   */
  private void addArg(ArrayList<ONode> nodes, OArg arg) {
    ONode node = new ONode("arg."+arg.m_Field);
    node.m_Rep = arg;
    addNode(nodes, node);
  }
    
  /**
   * Reads in the value are added before the write node, so in graph order they come before the
   * store.
   */
  private void addSet(ArrayList<ONode> nodes, OSet set) {
    // Make sure any data used is also added to the graph as a get node
    if(set.m_ValueExp instanceof OGet) {
	addGet(nodes, (OGet) set.m_ValueExp);
    }
    else if(set.m_ValueExp instanceof OCall) {
	addCall(nodes, (OCall) set.m_ValueExp);
    }
    else if(set.m_ValueExp instanceof OEval) {
	addEval(nodes, (OEval) set.m_ValueExp);
    }
    // If this is a simple store into a single field, then just create a set. node
    if(set.m_FieldExp.m_StepNames.length == 1) {
      String stepname = set.m_FieldExp.m_StepNames[0];
      ONode node = new ONode("set."+stepname);
      node.m_Rep = set;
      addNode(nodes, node);
    }
    // Otherwise, add get nodes for the steps and then
    // do a setfield type node
    else {
      // For a multi-step target each variable step becomes a read. The final "setfield." node does
      // not start with "set.", so both slot passes skip it.
      int n = set.m_FieldExp.m_StepNames.length;
      for(int i = 0; i < n; i++) {
	String stepname = set.m_FieldExp.m_StepNames[i];
	if(isVarName(stepname)) {
	  ONode node = new ONode("get."+stepname);
	  node.m_Rep = set;
	  addNode(nodes, node);
	}
      }
      ONode node = new ONode("setfield.");
      node.m_Rep = set;
      addNode(nodes, node);
    }
  }
 
  /**
   * Steps starting with a digit ('0' to '9') are not variable names, so "3" gives false and "x"
   * gives true.
   */
  private boolean isVarName(String name) {
    char c = name.charAt(0);
    if(c >= 0x30 && c <= 0x39)
      return false;
    return true;
  }

  /**
   * One get node is added per variable step, each carrying the whole OGet as m_Rep so findGetNode
   * can find it from that expression.
   */
  private void addGet(ArrayList<ONode> nodes, OGet get) {
    int n = get.m_FieldExp.m_StepNames.length;
    for(int i = 0; i < n; i++) {
      String stepname = get.m_FieldExp.m_StepNames[i];
      // A get node is added only for steps where isVarName is true.
      if(isVarName(stepname)) {
	  ONode node = new ONode("get."+stepname);
	  node.m_Rep = get;
	  addNode(nodes, node);
      }
    }
  }

  /**
   * The condition read is added first. The if node gets no fall-through successor; processIfNode
   * later links it to both labels.
   */
  private void addIf(ArrayList<ONode> nodes, OIf ifexp) {
    if(ifexp.m_ValueExp instanceof OGet) {
      addGet(nodes, (OGet) ifexp.m_ValueExp);
    }
    ONode node = new ONode("if");
    node.m_Rep = ifexp;
    addNode(nodes, node);
  }

  /**
   * Argument reads come before the call node, so a register check path ending at such a read does
   * not yet cross this call.
   */
  private void addCall(ArrayList<ONode> nodes, OCall call) {
    int n = call.m_ArgExps.size();
    for(int i = 0; i < n; i++) {
      OExp exp = call.m_ArgExps.get(i);
      if(exp instanceof OGet) {
        addGet(nodes, (OGet)exp);
      }
    }    
    ONode node = new ONode("call");
    node.m_Rep = call;
    addNode(nodes, node);
  }
 
  /**
   * Evals are named "call" as well, so the register check and the emission loop treat them like
   * calls.
   */
  private void addEval(ArrayList<ONode> nodes, OEval eval) {
    int n = eval.m_ArgExps.size();
    for(int i = 0; i < n; i++) {
      OExp exp = eval.m_ArgExps.get(i);
      if(exp instanceof OGet) {
        addGet(nodes, (OGet)exp);
      }
    }    
    ONode node = new ONode("call");
    node.m_Rep = eval;
    addNode(nodes, node);
  }

  /**
   * The returned value's read is added before the return node, which then ends fall-through.
   */
  private void addReturn(ArrayList<ONode> nodes, OReturn returnexp) {
    if(returnexp.m_ValueExp instanceof OGet) {
      addGet(nodes, (OGet) returnexp.m_ValueExp);
    }
    ONode node = new ONode("return");
    node.m_Rep = returnexp;
    addNode(nodes, node);
  }

  /**
   * Throw nodes get their edge to a handler later, from processCatchNode.
   */
  private void addThrow(ArrayList<ONode> nodes, OThrow throwexp) {
    if(throwexp.m_ValueExp instanceof OGet) {
      addGet(nodes, (OGet) throwexp.m_ValueExp);
    }
    ONode node = new ONode("throw");
    node.m_Rep = throwexp;
    addNode(nodes, node);
  }

  /**
   * A catch node falls through from the node before it like any other node; its handler edges are
   * added by processCatchNode.
   */
  private void addCatch(ArrayList<ONode> nodes, OCatch catchexp) {
    ONode node = new ONode("catch");
    node.m_Rep = catchexp;
    addNode(nodes, node);
  }

  private void addRethrow(ArrayList<ONode> nodes, ORethrow rethrowexp) {
    ONode node = new ONode("rethrow");
    node.m_Rep = rethrowexp;
    addNode(nodes, node);
  }

  private void addGoto(ArrayList<ONode> nodes, OGoto gotoexp) {
    ONode node = new ONode("goto");
    node.m_Rep = gotoexp;
    addNode(nodes, node);
  }

  private void addTry(ArrayList<ONode> nodes, OTry tryexp) {
    ONode node = new ONode("try");
    node.m_Rep = tryexp;
    addNode(nodes, node);
  }

  private void addLabel(ArrayList<ONode> nodes, OLabel labelexp) {
    ONode node = new ONode("label");
    node.m_Rep = labelexp;
    addNode(nodes, node);
  }
    
  /**
   * Links the catch node to its then label, and each throw node covered by one of its from labels
   * to the catch node.
   */
  private void processCatchNode(ArrayList<ONode> nodes, ONode catchnode) {
    OCatch catchexp = (OCatch) catchnode.m_Rep;

    int then_label_node_pos = findLabelNode(nodes, catchexp.m_Then);     
    if(then_label_node_pos == -1) {
      System.out.println("Internal Error: Invalid Catch Node -- then label not found");
      return;
    }

    ONode then_label_node = nodes.get(then_label_node_pos);      
    // This is the edge from the catch to its handler label, which paths from earlier sets use to
    // reach gets inside the handler.
    catchnode.addEdge(then_label_node);

    int n = catchexp.m_From.size();
    for(int i = 0; i < n; i++) {
      int from_label_node_pos = findLabelNode(nodes, catchexp.m_From.get(i).m_Label);
      // A missing from label ends the method, so from entries after it get no throw edges.
      if(from_label_node_pos == -1) {
	System.out.println("Internal Error: Invalid Catch Node -- from label not found");
	return;
      }

      // Link throw nodes starting at the from label back to the catch node,
      // stopping at a label node.

      int currentpos = from_label_node_pos + 1;
      int endpos = nodes.size();
      // Scans forward from just after the from label to the next label node or the end of the
      // list; only throw nodes in that range get an edge.
      while(currentpos < endpos) {
	ONode fromnode = nodes.get(currentpos);
	currentpos++;
	if(fromnode.m_Name.equals("throw")) {
	  fromnode.addEdge(catchnode);
	}
	else if(fromnode.m_Name.equals("label"))
          break;
      }	  
    }
  }

  /**
   * Adds one edge to the then label and one to the else label. If the then label is missing, the
   * else label is not looked up.
   */
  private void processIfNode(ArrayList<ONode> nodes, ONode ifnode) {
    OIf ifexp = (OIf) ifnode.m_Rep;
    int then_label_node_pos =  findLabelNode(nodes, ifexp.m_Then);      
    if(then_label_node_pos == -1) {
      System.out.println("Internal Error: Invalid If Node -- then label not found");
      return;
    }
    ONode then_label_node = nodes.get(then_label_node_pos);      
    ifnode.addEdge(then_label_node);
    
    int else_label_node_pos =  findLabelNode(nodes, ifexp.m_Else);      
    if(else_label_node_pos == -1) {
      System.out.println("Internal Error: Invalid If Node -- then label not found");
      return;
    }

    ONode else_label_node = nodes.get(else_label_node_pos);      
    ifnode.addEdge(else_label_node);
  }

  /**
   * The goto node's only successor is its target label, since addNode gave it no fall-through
   * edge.
   */
  private void processGotoNode(ArrayList<ONode> nodes, ONode gotonode) {
    OGoto gotoexp = (OGoto) gotonode.m_Rep;
    int goto_label_node_pos = findLabelNode(nodes, gotoexp.m_Label);      
    if(goto_label_node_pos == -1) {
      System.out.println("Internal Error: Invalid Goto Node -- label not found");
      return;
    }

    ONode goto_label_node = nodes.get(goto_label_node_pos);      
    gotonode.addEdge(goto_label_node);

  }

  /**
   * Searches the list in order by label id and returns the first match, or -1 when no label node
   * has that id.
   */
  private int findLabelNode(ArrayList<ONode> nodes, int labelid) {
    int n = nodes.size();
    for(int i = 0; i < n; i++) {
      ONode node = nodes.get(i);
      if(node.m_Name.equals("label")) {
	OLabel label = (OLabel) node.m_Rep;
	if(label.m_ID == labelid)
	  return i;
      }
    }
    return -1;
  }

  /**
   * The slot name depends only on store type and slot, which is what lets several original
   * variables share one field.
   */
  private String getNewFieldName(ONode node) {
    String name = "S"+node.m_StoreType + "_"+node.m_Slot;
    return name;
  }

  /**
   * Adds a clone of the old field under the new name, unless the output struct already has a field
   * with that name.
   */
  private void renameField(OStruct input_struct, 
			   OStruct output_struct,		     
			   String oldname, 
			   String newname){
    int output_field_count = output_struct.m_Fields.size();
    for(int i = 0; i < output_field_count; i++) {
      // Since the first rename to a name wins, later variables mapped to the same slot reuse that
      // field; their store type makes their rep type group match.
      if(output_struct.m_Fields.get(i).m_Name.equals(newname)) {
	return;
      }
    }
    int input_field_count = input_struct.m_Fields.size();
    for(int i = 0; i < input_field_count; i++) {
      // Only the first input field with the old name is cloned. If none matches, nothing is added.
      if(input_struct.m_Fields.get(i).m_Name.equals(oldname)) {
	OField newfield = (OField) input_struct.m_Fields.get(i).cloneExp();
	newfield.m_Name = newname;
	output_struct.m_Fields.add(newfield);
	return;
      }
    }
  }

}
