/*
 * Callbacks for OChangeProcessor: indexed change-log and schema URLs, converting raw changes, and
 * handling each new change.
 */
package com.welrovex.dataio;

public interface IChangeHandler {
    
    public int getChangeLogCount();
    public String getChangeLogURL(int index);
    public String getChangeLogSchemaURL(int index);
    
    public IChange onMakeChange(OChange change) throws Exception;
    public void onChange(IChange change) throws Exception;
}
