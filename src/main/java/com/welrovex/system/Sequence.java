/*
 * Sequence wraps one ISequence and forwards every call to it unchanged, adding no state, checks or
 * conversions of its own. The delegate is fixed at construction: either a new GenericSequence,
 * with or without the unique-key and unique-value flags, or an ISequence supplied by the caller.
 * Exceptions thrown by the delegate pass straight through to the caller.
 */
package com.welrovex.system;

import java.text.Collator;
import java.util.Iterator;

public class Sequence implements ISequence {

    /**
     * Delegate receiving every call; it is only assigned in the constructors, so it stays the same
     * object for the wrapper's whole life, and if null was passed in, every method throws
     * NullPointerException.
     */
    private ISequence m_sequence;

    public Sequence() throws Exception {

        m_sequence = new GenericSequence();

    }

    /**
     * Keeps the given reference itself, so the caller and this wrapper share one underlying
     * sequence and each sees the other's changes.
     */
    public Sequence(ISequence seq) {

        m_sequence = seq;

    }

    public Sequence(boolean uniqueKeyMode, boolean uniqueValueMode) throws Exception {

        m_sequence = new GenericSequence(uniqueKeyMode, uniqueValueMode);

    }

    /**
     * Both flags and seq go to the GenericSequence constructor; how seq's content is taken over is
     * decided there.
     */
    public Sequence(boolean uniqueKeyMode, boolean uniqueValueMode, ISequence seq) throws Exception {

        m_sequence = new GenericSequence(uniqueKeyMode, uniqueValueMode, seq);

    }

    public boolean isUniqueKey() {
        return m_sequence.isUniqueKey();
    }

    public boolean isUniqueValue() {
        return m_sequence.isUniqueValue();
    }

    public boolean empty() {

        return m_sequence.empty();

    }

    public boolean exists() {

        return m_sequence.exists();

    }

    public Iterator getKeyIterator() {
        return m_sequence.getKeyIterator();
    }

    public Iterator getValueIterator() {
        return m_sequence.getValueIterator();
    }

    public void add(Object value) throws Exception {

        m_sequence.add(value);

    }

    public void add(Object key, Object value) throws Exception {

        m_sequence.add(key, value);

    }

    public void insert(int pos, Object value) throws Exception {

        m_sequence.insert(pos, value);

    }

    public void insert(int pos, Object key, Object value) throws Exception {

        m_sequence.insert(pos, key, value);

    }

    public int removeValue(Object value) {

        return m_sequence.removeValue(value);

    }

    public int removeKey(Object key) {

        return m_sequence.removeKey(key);

    }

    /**
     * The declared ArrayIndexOutOfBoundsException comes from the delegate when pos is outside its
     * range.
     */
    public Object removeAt(int pos) throws ArrayIndexOutOfBoundsException {

        return m_sequence.removeAt(pos);

    }

    public Object removeFirst() {

        return m_sequence.removeFirst();
    }

    public Object removeLast() {

        return m_sequence.removeLast();

    }

    public Object[] getValueWithKey(Object key) {

        return m_sequence.getValueWithKey(key);

    }

    public Object getKeyAt(int pos) throws ArrayIndexOutOfBoundsException {

        return m_sequence.getKeyAt(pos);

    }

    public Object getValueAt(int pos) throws ArrayIndexOutOfBoundsException {

        return m_sequence.getValueAt(pos);

    }

    public void set(int pos, Object key, Object value) throws Exception {

        m_sequence.set(pos, key, value);

    }

    public void set(int pos, Object value) throws Exception {

        m_sequence.set(pos, value);

    }

    public void set(Object key, Object value) throws Exception {

        m_sequence.set(key, value);

    }

    /**
     * Positions come back as an int array, which can hold more than one index for the same key or
     * value.
     */
    public int[] indexOfKey(Object key) {

        return m_sequence.indexOfKey(key);

    }

    public int[] indexOfValue(Object value) {

        return m_sequence.indexOfValue(value);

    }

    public int getCount() {

        return m_sequence.getCount();

    }

    /**
     * The Collator is passed through so the delegate can compare values with locale-aware rules
     * rather than plain equality.
     */
    public boolean contains(Object value, Collator col) {

        return m_sequence.contains(value, col);

    }

    public boolean containsKey(Object key) {

        return m_sequence.containsKey(key);

    }

    public boolean containsValue(Object value) {

        return m_sequence.containsValue(value);

    }

    /**
     * These set and order operations return the ISequence the delegate builds; the result is not
     * wrapped in a new Sequence.
     */
    public ISequence distinctValues() throws Exception {
        return m_sequence.distinctValues();
    }

    public ISequence distinctKeys() throws Exception {
        return m_sequence.distinctKeys();
    }

    public ISequence reverse() throws Exception {
        return m_sequence.reverse();
    }

    public ISequence union(ISequence seq) throws Exception {
        return m_sequence.union(seq);
    }

    public ISequence concat(ISequence seq) throws Exception {
        return m_sequence.concat(seq);
    }

    public ISequence intersect(ISequence seq) throws Exception {
        return m_sequence.intersect(seq);
    }

    public ISequence except(ISequence seq) throws Exception {
        return m_sequence.except(seq);
    }

}
