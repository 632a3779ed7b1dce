/*
 * Builds a tree of OContext objects that mirrors a JDT syntax tree, in one walk that the
 * constructor runs. When JDT enters a node, preVisit2 creates a context for it, stores it on the
 * node as a property and attaches it to the parent node's context. The matching visit method then
 * writes the node-kind code into that context's m_Type. postVisit calls onEndConstruction once the
 * node's whole subtree has been walked, so contexts finish bottom-up. Every callback is gated on
 * m_VisitPhase, and only the construction phase does any work in the code shown.
 */
package com.zenralor.model;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberRef;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodRef;
import org.eclipse.jdt.core.dom.MethodRefParameter;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;

/**
 * Extends ASTVisitor so that JDT's accept drives the walk. For each node the callbacks run in the
 * order preVisit2, visit, the children, endVisit, then postVisit, and each stage here relies on
 * the one before it having run.
 */
public class OZenraLorModel extends ASTVisitor {
    /**
     * Phase codes compared in every callback's switch. A value that matches no case turns each
     * callback into a no-op, except that preVisit2 and visit still return true, so the walk still
     * descends.
     */
    public static final int PHASE_CONSTRUCTION = 1;
    /**
     * While m_VisitPhase holds this value or the next one, no case in any switch here is taken, so
     * a walk leaves the contexts already stored on the nodes untouched.
     */
    public static final int PHASE_DEFINITION   = 2;
    public static final int PHASE_GENERATION   = 3;
    
    /**
     * Root that the constructor walks. The contexts are not held in a collection here; they are
     * reached by reading the property on each node under this root.
     */
    CompilationUnit     m_CompilationUnit;
    /**
     * Chooses which case of each callback's switch acts; the constructor sets it to construction
     * before the walk begins.
     */
    int                 m_VisitPhase;
    
    /**
     * Does all construction work before returning. A null cu throws NullPointerException at the
     * accept call. Handing the same tree to a second model replaces each node's stored context
     * with a new one, so the first model's contexts can no longer be reached through the nodes.
     */
    public OZenraLorModel(CompilationUnit cu) {
        m_CompilationUnit = cu;
        // Must be set before accept runs; with any other value preVisit would create no contexts,
        // and the visit methods would find none to write into.
        m_VisitPhase = PHASE_CONSTRUCTION;
        // Walks the whole tree synchronously. For a unit holding only 'class A {}', contexts are
        // made for the CompilationUnit, the TypeDeclaration and its SimpleName, linked root to
        // leaf. They finish in the order SimpleName, TypeDeclaration, CompilationUnit.
        m_CompilationUnit.accept(this);
    }
    
    /**
     * Reached only through preVisit2, which accept calls once per node before that node's visit
     * method, so each node gets exactly one context per walk and visit can rely on it being
     * present.
     */
    public void preVisit(ASTNode node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION: {
                // Built from the node itself before any child is entered, so it exists when the
                // children look up their parent's context.
                OContext context = new OContext(node);
                // This key string must match the one read in getContext and just below; any other
                // string would make those lookups return null.
                node.setProperty("com_zenralor_model_OContext", context);
                
                // The parent is null only at the root of the tree, so the root context is never
                // added as anyone's child.
                ASTNode parent = node.getParent();
                if (parent != null) {
                    // JDT enters a node before its children, so in a walk started at the root the
                    // parent's context was stored earlier in this same pass.
                    OContext parent_context = (OContext)parent.getProperty("com_zenralor_model_OContext");
                    // Covers a parent that holds no context under this key, such as when the walk
                    // begins at a node whose parent was never entered; the new context then has no
                    // parent link.
                    if (parent_context != null) {
                        // Children are appended in the order JDT visits them, so a context's child
                        // list follows the walk order of that node's child properties.
                        parent_context.addChildContext(context);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * JDT's accept calls this hook first for each node. Returning true lets accept go on to the
     * node's visit method and its children; false would skip both, though postVisit would still
     * run.
     */
    public boolean preVisit2(ASTNode node) {
        preVisit(node);
        return true;
    }
    
    /**
     * Runs after the node's endVisit and after postVisit of every descendant, so onEndConstruction
     * sees a subtree whose contexts are all finished. For 'x = 1;' the finish order is SimpleName
     * x, NumberLiteral 1, Assignment, ExpressionStatement.
     */
    public void postVisit(ASTNode node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION: {
                // Not null here, because preVisit2 stored this context when the node was entered
                // in the same phase.
                OContext context = getContext(node);
                context.onEndConstruction();
                break;
            }
        }
    }
    
    /**
     * Reads the context that preVisit stored under the shared key. It returns null for a node not
     * yet entered in the construction phase, and the cast throws ClassCastException if that key
     * holds some other type.
     */
    private OContext getContext(ASTNode node) {
        return ((OContext)node.getProperty("com_zenralor_model_OContext"));
    }
    
    //------------------------------------------------------------------------
    // Visit methods: record each node's type code in its context
    //------------------------------------------------------------------------
    public boolean visit(AnnotationTypeDeclaration node) {
        // Every visit method below has this shape. The context already exists because preVisit2
        // ran first, only the construction phase writes m_Type, and the constant written is the
        // only thing that differs between them.
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ANNOTATION_TYPE_DECLARATION;
                break;
        }
        // Returning true in every phase makes JDT descend into the children. Returning false would
        // also keep those children out of the context tree, since preVisit2 would never run for
        // them.
        return true;
    }
    public boolean visit(AnnotationTypeMemberDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ANNOTATION_TYPE_MEMBER_DECLARATION;
                break;
        }
        return true;
    }
    /**
     * Its context becomes a child of the ClassInstanceCreation or EnumConstantDeclaration context
     * that owns the body, because that node is its JDT parent.
     */
    public boolean visit(AnonymousClassDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ANONYMOUS_CLASS_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(ArrayAccess node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ARRAY_ACCESS;
                break;
        }
        return true;
    }
    public boolean visit(ArrayCreation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ARRAY_CREATION;
                break;
        }
        return true;
    }
    public boolean visit(ArrayInitializer node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ARRAY_INITIALIZER;
                break;
        }
        return true;
    }
    public boolean visit(ArrayType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ARRAY_TYPE;
                break;
        }
        return true;
    }
    public boolean visit(AssertStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ASSERT_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(Assignment node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ASSIGNMENT;
                break;
        }
        return true;
    }
    /**
     * A method body block is a child of the MethodDeclaration context, and an empty block '{}'
     * finishes with no child contexts.
     */
    public boolean visit(Block node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.BLOCK;
                break;
        }
        return true;
    }
    /**
     * JDT keeps comments in the unit's comment list rather than as tree children, so a walk from
     * the CompilationUnit does not call this handler.
     */
    public boolean visit(BlockComment node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.BLOCK_COMMENT;
                break;
        }
        return true;
    }
    public boolean visit(BooleanLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.BOOLEAN_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(BreakStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.BREAK_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(CastExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CAST_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(CatchClause node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CATCH_CLAUSE;
                break;
        }
        return true;
    }
    public boolean visit(CharacterLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CHARACTER_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(ClassInstanceCreation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CLASS_INSTANCE_CREATION;
                break;
        }
        return true;
    }
    /**
     * The root of the walk: preVisit2 found no parent for it, so its context tops the context tree
     * and is the last one to receive onEndConstruction.
     */
    public boolean visit(CompilationUnit node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.COMPILATION_UNIT;
                break;
        }
        return true;
    }
    public boolean visit(ConditionalExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CONDITIONAL_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(ConstructorInvocation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CONSTRUCTOR_INVOCATION;
                break;
        }
        return true;
    }
    public boolean visit(ContinueStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.CONTINUE_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(DoStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.DO_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(EmptyStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.EMPTY_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(EnhancedForStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ENHANCED_FOR_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(EnumConstantDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ENUM_CONSTANT_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(EnumDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.ENUM_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(ExpressionStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.EXPRESSION_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(FieldAccess node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.FIELD_ACCESS;
                break;
        }
        return true;
    }
    public boolean visit(FieldDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.FIELD_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(ForStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.FOR_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * An if statement with an else gets three children in order: condition, then-branch and
     * else-branch. When there is no else, the missing branch adds no context.
     */
    public boolean visit(IfStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.IF_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(ImportDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.IMPORT_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(InfixExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.INFIX_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(InstanceofExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.INSTANCEOF_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(Initializer node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.INITIALIZER;
                break;
        }
        return true;
    }
    public boolean visit(LabeledStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.LABELED_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * As with block comments, this is reached only when a walk starts at the comment node itself.
     */
    public boolean visit(LineComment node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.LINE_COMMENT;
                break;
        }
        return true;
    }
    public boolean visit(MarkerAnnotation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.MARKER_ANNOTATION;
                break;
        }
        return true;
    }
    /**
     * This handler and the TagElement, TextElement, MethodRef and MethodRefParameter handlers
     * cover nodes inside doc comments. The visitor uses ASTVisitor's no-argument constructor and
     * has no visit(Javadoc) override, so the base visit(Javadoc) returns false and a walk from the
     * unit never reaches these handlers.
     */
    public boolean visit(MemberRef node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.MEMBER_REF;
                break;
        }
        return true;
    }
    public boolean visit(MemberValuePair node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.MEMBER_VALUE_PAIR;
                break;
        }
        return true;
    }
    public boolean visit(MethodRef node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.METHOD_REF;
                break;
        }
        return true;
    }
    public boolean visit(MethodRefParameter node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.METHOD_REF_PARAMETER;
                break;
        }
        return true;
    }
    public boolean visit(MethodDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.METHOD_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(MethodInvocation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.METHOD_INVOCATION;
                break;
        }
        return true;
    }
    /**
     * Only keyword modifiers come here. Annotations in the same modifier list go to the annotation
     * handlers but are still children of the same declaration's context.
     */
    public boolean visit(Modifier node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.MODIFIER;
                break;
        }
        return true;
    }
    public boolean visit(NormalAnnotation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.NORMAL_ANNOTATION;
                break;
        }
        return true;
    }
    public boolean visit(NullLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.NULL_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(NumberLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.NUMBER_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(PackageDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.PACKAGE_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(ParameterizedType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.PARAMETERIZED_TYPE;
                break;
        }
        return true;
    }
    public boolean visit(ParenthesizedExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.PARENTHESIZED_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(PostfixExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.POSTFIX_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(PrefixExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.PREFIX_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(PrimitiveType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.PRIMITIVE_TYPE;
                break;
        }
        return true;
    }
    /**
     * A qualified name holds a qualifier name and a simple name, so 'a.b' yields three contexts:
     * the QualifiedName, with SimpleName a and SimpleName b as its children in that order.
     */
    public boolean visit(QualifiedName node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.QUALIFIED_NAME;
                break;
        }
        return true;
    }
    public boolean visit(QualifiedType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.QUALIFIED_TYPE;
                break;
        }
        return true;
    }
    public boolean visit(ReturnStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.RETURN_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * A SimpleName has no children, so its postVisit follows directly after this, and its context
     * finishes with an empty child list.
     */
    public boolean visit(SimpleName node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SIMPLE_NAME;
                break;
        }
        return true;
    }
    public boolean visit(SimpleType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SIMPLE_TYPE;
                break;
        }
        return true;
    }
    public boolean visit(SingleMemberAnnotation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SINGLE_MEMBER_ANNOTATION;
                break;
        }
        return true;
    }
    public boolean visit(SingleVariableDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SINGLE_VARIABLE_DECLARATION;
                break;
        }
        return true;
    }
    public boolean visit(StringLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.STRING_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(SuperConstructorInvocation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SUPER_CONSTRUCTOR_INVOCATION;
                break;
        }
        return true;
    }
    public boolean visit(SuperFieldAccess node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SUPER_FIELD_ACCESS;
                break;
        }
        return true;
    }
    public boolean visit(SuperMethodInvocation node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SUPER_METHOD_INVOCATION;
                break;
        }
        return true;
    }
    public boolean visit(SwitchCase node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SWITCH_CASE;
                break;
        }
        return true;
    }
    public boolean visit(SwitchStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SWITCH_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(SynchronizedStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.SYNCHRONIZED_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(TagElement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TAG_ELEMENT;
                break;
        }
        return true;
    }
    public boolean visit(TextElement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TEXT_ELEMENT;
                break;
        }
        return true;
    }
    public boolean visit(ThisExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.THIS_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(ThrowStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.THROW_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(TryStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TRY_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * Classes and interfaces both arrive here and get the same code; enums and annotation types
     * have their own handlers.
     */
    public boolean visit(TypeDeclaration node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TYPE_DECLARATION;
                break;
        }
        return true;
    }
    /**
     * Wraps a class declared inside a block; the declaration under it gets its own context as this
     * context's only child.
     */
    public boolean visit(TypeDeclarationStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TYPE_DECLARATION_STATEMENT;
                break;
        }
        return true;
    }
    public boolean visit(TypeLiteral node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TYPE_LITERAL;
                break;
        }
        return true;
    }
    public boolean visit(TypeParameter node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.TYPE_PARAMETER;
                break;
        }
        return true;
    }
    public boolean visit(VariableDeclarationExpression node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.VARIABLE_DECLARATION_EXPRESSION;
                break;
        }
        return true;
    }
    public boolean visit(VariableDeclarationStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.VARIABLE_DECLARATION_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * One fragment per declared name, so 'int a = 1, b;' gives a statement context whose children
     * are a PrimitiveType and two fragments, the first holding a SimpleName and a NumberLiteral.
     */
    public boolean visit(VariableDeclarationFragment node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.VARIABLE_DECLARATION_FRAGMENT;
                break;
        }
        return true;
    }
    public boolean visit(WhileStatement node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.WHILE_STATEMENT;
                break;
        }
        return true;
    }
    /**
     * Last handler. Any node kind without a visit override here, Javadoc included, still gets a
     * linked context from preVisit2, but its m_Type keeps the value OContext's constructor gave
     * it.
     */
    public boolean visit(WildcardType node) {
        switch(m_VisitPhase) {
            case PHASE_CONSTRUCTION:
                getContext(node).m_Type = OContext.WILDCARD_TYPE;
                break;
        }
        return true;
    }

    //------------------------------------------------------------------------
    // EndVisit methods
    //------------------------------------------------------------------------
    public void endVisit(AnnotationTypeDeclaration node) {
    }
    /**
     * Each endVisit runs after the node's children and before its postVisit. Code placed in any of
     * these bodies would therefore see every child context already finished by onEndConstruction
     * while the node's own context is not yet finished.
     */
    public void endVisit(AnnotationTypeMemberDeclaration node) {
    }
    public void endVisit(AnonymousClassDeclaration node) {
    }
    public void endVisit(ArrayAccess node) {
    }
    public void endVisit(ArrayCreation node) {
    }
    public void endVisit(ArrayInitializer node) {
    }
    public void endVisit(ArrayType node) {
    }
    public void endVisit(AssertStatement node) {
    }
    public void endVisit(Assignment node) {
    }
    public void endVisit(Block node) {
    }
    public void endVisit(BlockComment node) {
    }
    public void endVisit(BooleanLiteral node) {
    }
    public void endVisit(BreakStatement node) {
    }
    public void endVisit(CastExpression node) {
    }
    public void endVisit(CatchClause node) {
    }
    public void endVisit(CharacterLiteral node) {
    }
    public void endVisit(ClassInstanceCreation node) {
    }
    /**
     * The last endVisit of a walk started at the root; only the root's postVisit comes after it.
     */
    public void endVisit(CompilationUnit node) {
    }
    public void endVisit(ConditionalExpression node) {
    }
    public void endVisit(ConstructorInvocation node) {
    }
    public void endVisit(ContinueStatement node) {
    }
    public void endVisit(DoStatement node) {
    }
    public void endVisit(EmptyStatement node) {
    }
    public void endVisit(EnhancedForStatement node) {
    }
    public void endVisit(EnumConstantDeclaration node) {
    }
    public void endVisit(EnumDeclaration node) {
    }
    public void endVisit(ExpressionStatement node) {
    }
    public void endVisit(FieldAccess node) {
    }
    public void endVisit(FieldDeclaration node) {
    }
    public void endVisit(ForStatement node) {
    }
    public void endVisit(IfStatement node) {
    }
    public void endVisit(ImportDeclaration node) {
    }
    public void endVisit(InfixExpression node) {
    }
    public void endVisit(InstanceofExpression node) {
    }
    public void endVisit(Initializer node) {
    }
    /**
     * JDT calls endVisit on a Javadoc node even though its tag children are skipped, because
     * endVisit runs whenever visit was called, whatever that visit returned.
     */
    public void endVisit(Javadoc node) {
    }
    public void endVisit(LabeledStatement node) {
    }
    public void endVisit(LineComment node) {
    }
    public void endVisit(MarkerAnnotation node) {
    }
    public void endVisit(MemberRef node) {
    }
    public void endVisit(MemberValuePair node) {
    }
    public void endVisit(MethodRef node) {
    }
    public void endVisit(MethodRefParameter node) {
    }
    public void endVisit(MethodDeclaration node) {
    }
    public void endVisit(MethodInvocation node) {
    }
    public void endVisit(Modifier node) {
    }
    public void endVisit(NormalAnnotation node) {
    }
    public void endVisit(NullLiteral node) {
    }
    public void endVisit(NumberLiteral node) {
    }
    public void endVisit(PackageDeclaration node) {
    }
    public void endVisit(ParameterizedType node) {
    }
    public void endVisit(ParenthesizedExpression node) {
    }
    public void endVisit(PostfixExpression node) {
    }
    public void endVisit(PrefixExpression node) {
    }
    public void endVisit(PrimitiveType node) {
    }
    public void endVisit(QualifiedName node) {
    }
    public void endVisit(QualifiedType node) {
    }
    public void endVisit(ReturnStatement node) {
    }
    public void endVisit(SimpleName node) {
    }
    public void endVisit(SimpleType node) {
    }
    public void endVisit(SingleMemberAnnotation node) {
    }
    public void endVisit(SingleVariableDeclaration node) {
    }
    public void endVisit(StringLiteral node) {
    }
    public void endVisit(SuperConstructorInvocation node) {
    }
    public void endVisit(SuperFieldAccess node) {
    }
    public void endVisit(SuperMethodInvocation node) {
    }
    public void endVisit(SwitchCase node) {
    }
    public void endVisit(SwitchStatement node) {
    }
    public void endVisit(SynchronizedStatement node) {
    }
    public void endVisit(TagElement node) {
    }
    public void endVisit(TextElement node) {
    }
    public void endVisit(ThisExpression node) {
    }
    public void endVisit(ThrowStatement node) {
    }
    public void endVisit(TryStatement node) {
    }
    public void endVisit(TypeDeclaration node) {
    }
    public void endVisit(TypeDeclarationStatement node) {
    }
    public void endVisit(TypeLiteral node) {
    }
    public void endVisit(TypeParameter node) {
    }
    public void endVisit(VariableDeclarationExpression node) {
    }
    public void endVisit(VariableDeclarationStatement node) {
    }
    public void endVisit(VariableDeclarationFragment node) {
    }
    public void endVisit(WhileStatement node) {
    }
    /**
     * For the type 'List<?>', the order is: visit ParameterizedType, then SimpleType and its
     * SimpleName, then WildcardType's visit and this endVisit, then WildcardType's postVisit, and
     * finally ParameterizedType's endVisit and postVisit.
     */
    public void endVisit(WildcardType node) {
    }
}
