/*
 * Saves one ProviderSystemStatus for an owner row directly over JDBC, using the connection of a
 * session created in initialize, which must run first. The owner's table and column come from the
 * StatusOwnerType, and that column holds the id of the owner's current status record. An existing
 * record is unlinked and deleted, then rebuilt under the same id; with none, a new id is drawn
 * from a sequence. The master row and its entries are then inserted, the owner is pointed at the
 * id, and the status is marked clean.
 */
package com.ixnotor.semsources.sources.windowseventlog.status;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.core.IFrameworksContext;
import com.ixnotor.frameworks.exceptions.FrameworksException;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.semsources.sources.base.status.IStatusEntry;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusOwnerType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.List;

public class DirectDBStatusPersistAction implements IStatusPersistAction
{
  /**
   * The two _FMT strings take table and column names through String.format; the other statements
   * are used as written.
   */
  protected static String SELECT_ENTITY_STATUS_RECORD_FMT = new String("select %s from %s where id=?;"); 
  protected static String UPDATE_ENTITY_STATUS_RECORD_FMT = new String("update %s set %s=? where id=?;");
  protected static String DELETE_STATUS_DETAIL_RECORD_STMT = new String("delete from sensorprotocolstatusentry where sps_id=?;");
  protected static String DELETE_STATUS_MASTER_RECORD_STMT = new String("delete from sensorprotocolstatus where id=?;");
  protected static String CREATE_STATUS_MASTER_RECORD_STMT = new String("insert into sensorprotocolstatus (id, start_time, end_time, last_known_status, current_state) values (?,?,?,?,?);");
  protected static String CREATE_STATUS_MASTER_RECORD_ID_STMT = new String("select nextval('sensor_protocol_status_sequence');");
  protected static String CREATE_STATUS_DETAIL_RECORD_STMT = new String("insert into sensorprotocolstatusentry (sps_id, timestamp, severity, status_text) values (?,?,?,?);");
  
  private IFrameworksContext frameworksCtx = null;
  private ISessionContext sessionCtx = null;
  
  public void initialize()
  {
    try
    {
      this.frameworksCtx = FrameworksContext.initFrameworks("DirectDBStatusPersistAction");
      sessionCtx = frameworksCtx.createSessionContext();
    }
    catch (FrameworksException e)
    {
      // The checked FrameworksException is rethrown unchecked, so a failed initialize stops the
      // caller with sessionCtx still null.
      throw new IllegalStateException("Could not create the session context", e);
    }
  }

  public long persistProtocolSystemStatus(StatusOwnerType ownerType, long databaseId, ProviderSystemStatus status)
    throws Exception
  {
    PreparedStatement queryParams = null;
    Connection database = null;
    long currentStatusRecordId = -1;
    long returnedStatusRecordId = -1;
    
    // The select format takes column then table while the update takes table then column, so the
    // argument order differs between these two calls.
    String entityUpdateStatement = String.format(UPDATE_ENTITY_STATUS_RECORD_FMT, ownerType.getTable(), ownerType.getColumn());
    String entityStatusSelectStatement = String.format(SELECT_ENTITY_STATUS_RECORD_FMT, ownerType.getColumn(), ownerType.getTable());

    try
    {
      database = sessionCtx.getHibernateSession().connection();
      
      queryParams = database.prepareStatement(entityStatusSelectStatement);
      queryParams.setLong(1, databaseId);
      queryParams.execute();
      queryParams.getResultSet().next();
      // JDBC getLong returns 0 for SQL NULL, so wasNull is checked to turn an owner with no status
      // record into -1 rather than id 0.
      currentStatusRecordId = queryParams.getResultSet().getLong(1);
      if (queryParams.getResultSet().wasNull())
      {
        currentStatusRecordId = -1;
      }
      Utils.closeQuietly(queryParams);
      
      boolean bNewStatusRecord = currentStatusRecordId < 0;
      if (!bNewStatusRecord)
      {
        // Clearing the owner's column first means it never points at a master row that is about to
        // be deleted; the detail rows, keyed by sps_id, are removed before their master row.
        queryParams = database.prepareStatement(entityUpdateStatement);
        queryParams.setNull(1, Types.BIGINT);
        queryParams.setLong(2, databaseId);
        queryParams.executeUpdate();
        Utils.closeQuietly(queryParams);
          
        queryParams = database.prepareStatement(DELETE_STATUS_DETAIL_RECORD_STMT);
        queryParams.setLong(1, currentStatusRecordId);
        queryParams.execute();
        Utils.closeQuietly(queryParams);
        
        queryParams = database.prepareStatement(DELETE_STATUS_MASTER_RECORD_STMT);
        queryParams.setLong(1, currentStatusRecordId);
        queryParams.execute();
        Utils.closeQuietly(queryParams);
      }
      else
      {
        // With no record to reuse, the id is drawn from the sequence and the master row is
        // inserted under it below.
        queryParams = database.prepareStatement(CREATE_STATUS_MASTER_RECORD_ID_STMT);
        queryParams.execute();
        queryParams.getResultSet().next();
        currentStatusRecordId = queryParams.getResultSet().getLong(1);
        Utils.closeQuietly(queryParams);
      }
      
      queryParams = database.prepareStatement(CREATE_STATUS_MASTER_RECORD_STMT);
      queryParams.setLong(1, currentStatusRecordId);
      queryParams.setLong(2, status.getStartTime());
      queryParams.setLong(3, status.getEndTime());
      // Enums are stored by ordinal, so reordering the constants of either enum changes what
      // existing rows mean.
      queryParams.setLong(4, status.getLastKnownStatus().ordinal());
      queryParams.setLong(5, status.getState().ordinal());
      queryParams.execute();
      Utils.closeQuietly(queryParams);
        
      List<IStatusEntry> lstEntries = status.getEntries();
      // An empty entry list skips the batch and leaves only the master row.
      if (lstEntries.size() > 0)
      {
        queryParams = database.prepareStatement(CREATE_STATUS_DETAIL_RECORD_STMT);
        for (IStatusEntry entry : lstEntries)
        {
          queryParams.setLong(1, currentStatusRecordId);
          queryParams.setLong(2, entry.getTimestamp());
          queryParams.setLong(3, entry.getSeverity().ordinal());
          queryParams.setString(4, entry.getStatusText());
          queryParams.addBatch();
        }
        queryParams.executeBatch();
        Utils.closeQuietly(queryParams);
      }
      
      // The owner is linked to the id only after the master and detail rows exist.
      queryParams = database.prepareStatement(entityUpdateStatement);
      queryParams.setLong(1, currentStatusRecordId);
      queryParams.setLong(2, databaseId);
      queryParams.executeUpdate();
      Utils.closeQuietly(queryParams);
      
      // markClean runs only after every write succeeded; on an exception the open statement is
      // closed, the exception is rethrown, and the status is not marked clean.
      status.markClean();
      returnedStatusRecordId = currentStatusRecordId;
    }
    catch (Exception e)
    {
      Utils.closeQuietly(queryParams);
      throw e;
    }

    return returnedStatusRecordId;
  }
  
  public void shutdown()
  {
  }
}
