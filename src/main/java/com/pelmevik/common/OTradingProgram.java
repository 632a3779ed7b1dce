/*
 * Builds one trading program inside a portfolio and runs it tick by tick. instantiate reads the
 * program's specification and walks its dependencies from logs and trader down to parameters,
 * fetching each building block from a registry and sizing parallel value and position arrays to
 * match. On each tick, onQuoteTick refreshes quote tapes, then quote streams, indicators and
 * advisers, storing each value in a typed slot, and lets the trader write its new position
 * decision into shared arrays. update copies the account's holdings into the current positions,
 * has the tickers deliver quotes to this program, then calls onExecuteChanges, which turns any gap
 * between the latest decision and what is pending into an order send or cancel; the account
 * callbacks then settle it. Tick values can be recorded to, or read back from, flat int and double
 * tapes that share one row layout, and load and save carry the program through XML.
 */
package com.pelmevik.common;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

/**
 * Every component array and its value arrays share indices: slot i of m_Indicators matches slot i
 * of m_IndicatorValueTypes, m_IndicatorValueAsInt and the precomputed indicator arrays, and
 * likewise for each other group. The index that a resolve method returns is therefore valid in all
 * of them.
 */
public class OTradingProgram extends OPortfolioComponent implements ITradingAccountListener, ITradingProgramState, IXMLEntity
{
    // Trading Program Specification
    OTradingProgramSpecification m_TradingProgramSpecification;

    // Portfolio component being instantiated.
    String  m_ID;
    
    // Components of Trading Program
    OTradable[]      m_Tradables;
    OParameter[]     m_Parameters;
    IQuoteTicker[]   m_QuoteTickers;
    IQuoteStream[]   m_QuoteStreams;
    /**
     * Quote tapes are held as ISolleRen, and their indices come from resolveSolleRenID.
     */
    ISolleRen[]     m_QuoteTapes;
    IIndicator[]     m_Indicators;
    ITradingAdviser[]  m_TradingAdvisers;
    /**
     * Only one trader is kept per program, and onQuoteTick calls it on every tick.
     */
    ITrader          m_Trader;
    /**
     * Logs get one slot per entry in the specification, in specification order, and duplicates are
     * not removed.
     */
    ITradingLog[]    m_TradingLogs;

    // Value Tracker Components of Trading Program. 
    IExpressionContext m_ExpressionContext;
    /**
     * Each slot's value kind is read from the component's getValueType at instantiation.
     * onQuoteTick fills a slot only when its kind is OType.INT or OType.REAL; any other kind
     * leaves both value arrays for that slot untouched.
     */
    int[] m_ParameterValueTypes;
    int[] m_QuoteStreamValueTypes;
    int[] m_IndicatorValueTypes;
    int[] m_TradingAdviserValueTypes;
    int[] m_TradingLogValueTypes;

    // Evaluated Value Components of Trading Program
    int[] m_ParameterValueAsInt;
    /**
     * For each slot, only the array that matches its value type gets written; the other array
     * keeps its default of zero.
     */
    double[] m_ParameterValueAsReal;
    String[] m_ParameterValueAsString;

    int[] m_QuoteStreamValueAsInt;
    double[] m_QuoteStreamValueAsReal;

    int[] m_IndicatorValueAsInt;
    double[] m_IndicatorValueAsReal;

    int[] m_TradingAdviserValueAsInt;
    double[] m_TradingAdviserValueAsReal;

    int[] m_TradingLogValueAsInt;
    double[] m_TradingLogValueAsReal;

    // State of Trading Program (Position/Orders)
    int[] m_CurrentTradablePositions;
    /**
     * These are filled from the account's holdings in update and from XML in load, and the trader
     * reads them in decideNewPositions.
     */
    double[] m_CurrentTradableAveragePrices;
    
    /**
     * This holds what has been sent and is not yet settled, per tradable. createOrder sets it,
     * onOrderCancelled zeroes it, and onOrderCompleted subtracts the filled size from it.
     */
    int[] m_PendingTradablePositionChanges;
    double[] m_PendingTradableLimitPrices;
    
    /**
     * This holds the trader's most recent decision, written by decideNewPositions.
     * onExecuteChanges compares it with the pending pair to decide whether anything must go to the
     * account.
     */
    int[] m_LatestTradablePositionChanges;
    double[] m_LatestTradableLimitPrices;

    /**
     * There is one reusable order per tradable, created in instantiate. Its m_Status decides
     * whether onExecuteChanges sends a new order, cancels this one or waits.
     */
    OOrder m_PendingOrders[];

    // State Saving parameters
    boolean m_SaveProgramState;

    /**
     * This is zero until the first onQuoteTick finishes. A nonzero value means a previous tick
     * exists whose log values and state can be recorded.
     */
    long m_LastTick;

    // State Loading parameters for simulation/backtesting.
    boolean m_LoadPrecomputedValues;
    /**
     * When a flag is set, onQuoteTick skips the live component. For streams, indicators and
     * advisers it uses the matching precomputed value instead.
     */
    boolean m_IsPrecomputedSolleRenValue[];
    boolean m_IsPrecomputedQuoteStreamValue[];
    boolean m_IsPrecomputedIndicatorValue[];
    boolean m_IsPrecomputedTradingAdviserValue[];

    /**
     * These are sized like the live value arrays and filled by loadPrecomputedTradingProgramState.
     */
    int[] m_PrecomputedQuoteStreamValueAsInt;
    double[] m_PrecomputedQuoteStreamValueAsReal;
    int[] m_PrecomputedIndicatorValueAsInt;
    double[] m_PrecomputedIndicatorValueAsReal;
    int[] m_PrecomputedTradingAdviserValueAsInt;
    double[] m_PrecomputedTradingAdviserValueAsReal;

    // Buffer for Saving and Loading Values

    int m_SavePos;
    /**
     * These are flat recording tapes sized by allocateTradingProgramStateBuffer. The int and
     * double tapes run in parallel, so m_SavePos indexes both.
     */
    int[] m_SaveTapeInt;
    double[] m_SaveTapeReal;

    /**
     * This is the read cursor over the load tapes, advanced by one full row on each call to
     * loadPrecomputedTradingProgramState.
     */
    int m_LoadPos;
    int[] m_LoadTapeInt;
    double[] m_LoadTapeReal;

    // Constructor
    public OTradingProgram(OPortfolio portfolio)
    {
        // The constructor only hands the portfolio to the superclass. No arrays exist until
        // instantiate or load runs, so the other methods cannot be used before then.
        super(portfolio);
    }

    // Load TradingProgram

    public OTradingProgramSpecification loadTradingProgramSpecification() throws Exception
    {
        // The specification is fetched once and cached. m_ID must already be set, because it is
        // the lookup key; a null result is not cached, so the next call tries again.
        if (m_TradingProgramSpecification == null)
        {
            // m_Portfolio comes from the superclass.
            OPortfolioSpecification portfolio_spec = m_Portfolio.loadPortfolioSpecification();
            m_TradingProgramSpecification = portfolio_spec.getTradingProgramSpecification(m_ID);
        }
        return m_TradingProgramSpecification;
    }

    /**
     * Builds the component graph top-down: logs, trader, advisers, indicators, streams, tapes,
     * tickers, tradables, then parameters. Each stage sizes its array only after every stage above
     * it has added its needs, and it adds only to lists below it, so no list grows while its own
     * loop runs. For example, if the trader needs indicator A and an adviser needs A and B, the
     * indicator list becomes [A, B] and m_Indicators gets length 2.
     */
    public void instantiate(String id) throws Exception
    {
        // The ID must be set before the specification is loaded, because
        // loadTradingProgramSpecification uses it as the key.
        m_ID = id;

        // Load Trading Program Specification
        OTradingProgramSpecification spec = loadTradingProgramSpecification();
        // The specification doubles as the expression context that every registry call below
        // receives.
        m_ExpressionContext = spec;

         // Parse List of required building block and instantiate them.
        ArrayList<String> required_adviser_list = new ArrayList<String>(); 
        // The specification's own lists seed each requirement list. addDistinct keeps only the
        // first occurrence of each symbol.
        addDistinct(required_adviser_list, spec.listTradingAdvisers());
        ArrayList<String> required_indicator_list = new ArrayList<String>(); 
        addDistinct(required_indicator_list, spec.listIndicators());
        ArrayList<String> required_quotestream_list = new ArrayList<String>(); 
        addDistinct(required_quotestream_list, spec.listQuoteStreams());
        ArrayList<String> required_solleren_list = new ArrayList<String>(); 
        addDistinct(required_solleren_list, spec.listQuoteTapes());
        ArrayList<String> required_quoteticker_list = new ArrayList<String>(); 
        addDistinct(required_quoteticker_list, spec.listQuoteTickers());
        ArrayList<String> required_tradable_list = new ArrayList<String>(); 
        addDistinct(required_tradable_list, spec.listTradables());
        ArrayList<String> required_parameter_list = new ArrayList<String>(); 
        addDistinct(required_parameter_list, spec.listParameters());

        // Associate Logs with Program.

        String[] spec_tradinglog_symbols = spec.listTradingLogs();
        // Log arrays are sized straight from the specification, so a symbol listed twice gets two
        // slots.
        m_TradingLogs = new ITradingLog[spec_tradinglog_symbols.length];
        m_TradingLogValueTypes = new int[m_TradingLogs.length];
        m_TradingLogValueAsInt = new int[m_TradingLogs.length];
        m_TradingLogValueAsReal = new double[m_TradingLogs.length];
        for (int i=0;i<m_TradingLogs.length;i++)
        {
            // If the registry returns null, that slot stays null and adds no dependencies.
            ITradingLog tradinglog = OTradingLogRegistry.getInstance().getTradingLog(spec_tradinglog_symbols[i], this, m_ExpressionContext);
            if (tradinglog != null)
            {
                // Resolve all expression references.
                tradinglog.resolveExpressionReferences();

                // Assign Trading Log to Program and save value type.
                m_TradingLogs[i] = tradinglog;
                // Logs add advisers, streams, tapes, tickers, tradables and parameters, but no
                // indicators. Indicators reach the program only through the specification, the
                // trader and the advisers.
                m_TradingLogValueTypes[i] = tradinglog.getValueType();

                // Add other dependencies.
                addDistinct(required_adviser_list, tradinglog.listRequiredTradingAdvisers());
                addDistinct(required_quotestream_list, tradinglog.listRequiredQuoteStreams());
                addDistinct(required_solleren_list, tradinglog.listRequiredQuoteTapes());
                addDistinct(required_quoteticker_list, tradinglog.listRequiredQuoteTickers());
                addDistinct(required_tradable_list, tradinglog.listRequiredTradables());
                addDistinct(required_parameter_list, tradinglog.listRequiredParameters());
            }
        }

        // Associate 1 Trader with Program. 

        String trader_symbol = spec.getTrader();

        // If the registry returns null, m_Trader keeps its previous value, and none of the
        // trader's dependencies are added.
        ITrader trader = OTraderRegistry.getInstance().getTrader(trader_symbol, this, m_ExpressionContext);
        if (trader != null)
        {
            // Resolve all expression references.
            trader.resolveExpressionReferences();

             // Assign Trader to Program.
            m_Trader = trader;

             // Add other dependencies.
            addDistinct(required_adviser_list, trader.listRequiredTradingAdvisors());
            addDistinct(required_indicator_list, trader.listRequiredIndicators());
            addDistinct(required_quotestream_list, trader.listRequiredQuoteStreams());
            addDistinct(required_solleren_list, trader.listRequiredQuoteTapes());
            addDistinct(required_quoteticker_list, trader.listRequiredQuoteTickers());
            addDistinct(required_tradable_list, trader.listRequiredTradables());
            addDistinct(required_parameter_list, trader.listRequiredParameters());
        }

        // Associate Advisers with Program. 

        m_TradingAdvisers = new ITradingAdviser[required_adviser_list.size()];
        m_TradingAdviserValueTypes = new int[m_TradingAdvisers.length];
        m_TradingAdviserValueAsInt = new int[m_TradingAdvisers.length];
        m_TradingAdviserValueAsReal = new double[m_TradingAdvisers.length];
        m_IsPrecomputedTradingAdviserValue = new boolean[m_TradingAdvisers.length];
        m_PrecomputedTradingAdviserValueAsInt = new int[m_TradingAdvisers.length];
        m_PrecomputedTradingAdviserValueAsReal = new double[m_TradingAdvisers.length];

        // This loop adds only to lower lists, never to the adviser list, so its size stays fixed
        // while the loop runs.
        for (int i=0;i<m_TradingAdvisers.length;i++)
        {
            ITradingAdviser adviser = OTradingAdviserRegistry.getInstance().getTradingAdviser(required_adviser_list.get(i), this, m_ExpressionContext);
            if (adviser != null)
            {
                // Resolve all expression references.
                adviser.resolveExpressionReferences();

                // Assign Adviser to Program.
                m_TradingAdvisers[i] = adviser;
                m_TradingAdviserValueTypes[i] = adviser.getValueType();

                // Add other dependencies.
                addDistinct(required_indicator_list, adviser.listRequiredIndicators());
                addDistinct(required_quotestream_list, adviser.listRequiredQuoteStreams());
                addDistinct(required_solleren_list, adviser.listRequiredQuoteTapes());
                addDistinct(required_quoteticker_list, adviser.listRequiredQuoteTickers());
                addDistinct(required_tradable_list, adviser.listRequiredTradables());
                addDistinct(required_parameter_list, adviser.listRequiredParameters());
            }
        }

        // Associate Indicators with Program.

        m_Indicators = new IIndicator[required_indicator_list.size()];
        m_IndicatorValueTypes = new int[m_Indicators.length];
        m_IndicatorValueAsInt = new int[m_Indicators.length];
        m_IndicatorValueAsReal = new double[m_Indicators.length];
        m_IsPrecomputedIndicatorValue = new boolean[m_Indicators.length];
        m_PrecomputedIndicatorValueAsInt = new int[m_Indicators.length];
        m_PrecomputedIndicatorValueAsReal = new double[m_Indicators.length];
        for (int i=0;i<m_Indicators.length;i++)
        {
            IIndicator indicator = OIndicatorRegistry.getInstance().getIndicator(required_indicator_list.get(i), this, m_ExpressionContext);
            if (indicator != null)
            {
                // Resolve all expression references.
                indicator.resolveExpressionReferences();

                // Assign Indicator to Program and save value type
                m_Indicators[i] = indicator;
                m_IndicatorValueTypes[i] = indicator.getValueType();

                // Add other dependencies.
                addDistinct(required_quotestream_list, indicator.listRequiredQuoteStreams());
                addDistinct(required_solleren_list, indicator.listRequiredQuoteTapes());
                addDistinct(required_quoteticker_list, indicator.listRequiredQuoteTickers());
                addDistinct(required_tradable_list, indicator.listRequiredTradables());
                addDistinct(required_parameter_list, indicator.listRequiredParameters());
            }
        }

        // Associate Quote Streams with Program.

        m_QuoteStreams = new IQuoteStream[required_quotestream_list.size()];
        m_QuoteStreamValueTypes = new int[m_QuoteStreams.length];
        m_QuoteStreamValueAsInt = new int[m_QuoteStreams.length];
        m_QuoteStreamValueAsReal = new double[m_QuoteStreams.length];
        m_IsPrecomputedQuoteStreamValue = new boolean[m_QuoteStreams.length];
        m_PrecomputedQuoteStreamValueAsInt = new int[m_QuoteStreams.length];
        m_PrecomputedQuoteStreamValueAsReal = new double[m_QuoteStreams.length];
        for (int i=0;i<m_QuoteStreams.length;i++)
        {
            IQuoteStream quote_stream = OQuoteStreamRegistry.getInstance().getQuoteStream(required_quotestream_list.get(i), this, m_ExpressionContext);
            if (quote_stream != null)
            {
                // Resolve all expression references.
                quote_stream.resolveExpressionReferences();

                // Assign Quote stream to Program and save value type
                m_QuoteStreams[i] = quote_stream;
                m_QuoteStreamValueTypes[i] = quote_stream.getValueType();

                // Add other dependencies.
                addDistinct(required_solleren_list, quote_stream.listRequiredQuoteTapes());
                addDistinct(required_quoteticker_list, quote_stream.listRequiredQuoteTickers());
                addDistinct(required_tradable_list, quote_stream.listRequiredTradables());
                addDistinct(required_parameter_list, quote_stream.listRequiredParameters());
            }
        }

        // Associate Quote Tapes with Program.

        m_QuoteTapes = new ISolleRen[required_solleren_list.size()];
        m_IsPrecomputedSolleRenValue = new boolean[m_QuoteTapes.length];
        for (int i=0;i<m_QuoteTapes.length;i++)
        {
            ISolleRen solleren = OSolleRenRegistry.getInstance().getSolleRen(required_solleren_list.get(i), this, m_ExpressionContext);
            if (solleren != null)
            {
                // Resolve all expression references.
                solleren.resolveExpressionReferences();

                // Assign Quote Tape to Program.
                m_QuoteTapes[i] = solleren;

                // Add other dependencies.
                addDistinct(required_quoteticker_list, solleren.listRequiredQuoteTickers());
                addDistinct(required_tradable_list, solleren.listRequiredTradables());
                addDistinct(required_parameter_list, solleren.listRequiredParameters());
            }
        }

        // Associate Quote Tickers with Program.

        m_QuoteTickers = new IQuoteTicker[required_quoteticker_list.size()];
        for (int i=0;i<m_QuoteTickers.length;i++)
        {
            IQuoteTicker quote_ticker = OQuoteTickerRegistry.getInstance().getQuoteTicker(required_quoteticker_list.get(i), this, m_ExpressionContext);
            if (quote_ticker != null)
            {
                // Resolve all expression references.
                quote_ticker.resolveExpressionReferences();

                // Assign Quote Ticker to Program.
                m_QuoteTickers[i] = quote_ticker;

                // Add other dependencies.
                addDistinct(required_tradable_list, quote_ticker.listRequiredTradables());
                addDistinct(required_parameter_list, quote_ticker.listRequiredParameters());
            }
        }

        // Associate Tradables with Program.

        m_Tradables = new OTradable[required_tradable_list.size()];
        m_CurrentTradablePositions = new int[m_Tradables.length];
        m_CurrentTradableAveragePrices = new double[m_Tradables.length];        
        m_PendingTradablePositionChanges = new int[m_Tradables.length];
        m_PendingTradableLimitPrices = new double[m_Tradables.length];
        m_LatestTradablePositionChanges = new int[m_Tradables.length];
        m_LatestTradableLimitPrices = new double[m_Tradables.length];
        m_PendingOrders = new OOrder[m_Tradables.length];
        // Each order starts as a fresh OOrder, so its status begins at whatever OOrder sets by
        // default.
        for (int i=0;i<m_Tradables.length;i++)
            m_PendingOrders[i] = new OOrder();

        for (int i=0;i<m_Tradables.length;i++)
        {
            OTradable tradable = OTradableRegistry.getInstance().getTradable(required_tradable_list.get(i), this, m_ExpressionContext);
            if (tradable != null)
            {
                // Resolve all expression references.
                tradable.resolveExpressionReferences();

                // Assign Tradable to Program.
                m_Tradables[i] = tradable;

                // Add other dependencies.
                addDistinct(required_parameter_list, tradable.listRequiredParameters());
            }
        }

        // Associate Parameters with Program. 

        m_Parameters = new OParameter[required_parameter_list.size()];
        m_ParameterValueTypes = new int[m_Parameters.length];
        m_ParameterValueAsInt = new int[m_Parameters.length];
        m_ParameterValueAsReal = new double[m_Parameters.length];
        for (int i=0;i<m_Parameters.length;i++)
        {
            OParameter parameter = OParameterRegistry.getInstance().getParameter(required_parameter_list.get(i), this, m_ExpressionContext);
            if (parameter != null)
            {
                m_Parameters[i] = parameter;
                m_ParameterValueTypes[i] = parameter.getValueType();
            }
        }
    }

    public void reinstantiate() throws Exception
    {
    }

    /**
     * Appends only symbols not yet present, compared with equals through contains, and keeps the
     * order of first appearance. For example, list [A] with symbols [B, A, B] becomes [A, B]. A
     * null symbols array throws.
     */
    private void addDistinct(ArrayList list, String[] symbols)
    {
        for (int i=0;i<symbols.length;i++)
        {
            if (list.contains(symbols[i])==false)
                list.add(symbols[i]);
        }
    }

    /**
     * Each of these accessors returns the program's own array, not a copy, so callers see later
     * changes and share its indices.
     */
    public OParameter[] listParameters()
    {
        return m_Parameters;
    }
    public OTradable[] listTradables()
    {
        return m_Tradables;
    }
    public IQuoteTicker[] listQuoteTickers()
    {
        return m_QuoteTickers;
    }
    public ISolleRen[] listQuoteTapes()
    {
        return m_QuoteTapes;
    }
    public IQuoteStream[] listQuoteStreams()
    {
        return m_QuoteStreams;
    }
    public IIndicator[] listIndicators()
    {
        return m_Indicators;
    }
    public ITradingAdviser[] listTradingAdvisers()
    {
        return m_TradingAdvisers;
    }
    public ITrader getTrader()
    {
        return m_Trader;
    }
    public ITradingLog[] listTradingLogs()
    {
        return m_TradingLogs;
    }

    /**
     * Returns the index of the symbol in the Trading Program, or -1 if not found.
     */
    public int resolveParameterID(String parameter_symbol)
    {
        // This is a linear scan that returns the first slot whose component expression equals the
        // symbol.
        for (int i=0;i<m_Parameters.length;i++)
        {
            if (m_Parameters[i].getExpression().equals(parameter_symbol))
                return i;
        }
        return -1;
    }

    public int resolveQuoteTickerID(String quoteticker_symbol)
    {
        for (int i=0;i<m_QuoteTickers.length;i++)
        {
            if (m_QuoteTickers[i].getExpression().equals(quoteticker_symbol))
                return i;
        }
        return -1;
    }

    public int resolveSolleRenID(String solleren_symbol)
    {
        for (int i=0;i<m_QuoteTapes.length;i++)
        {
            if (m_QuoteTapes[i].getExpression().equals(solleren_symbol))
                return i;
        }
        return -1;
    }

    public int resolveQuoteStreamID(String quotestream_symbol)
    {
        for (int i=0;i<m_QuoteStreams.length;i++)
        {
            if (m_QuoteStreams[i].getExpression().equals(quotestream_symbol))
                return i;
        }
        return -1;
    }

    public int resolveIndicatorID(String indicator_symbol)
    {
        for (int i=0;i<m_Indicators.length;i++)
        {
            if (m_Indicators[i].getExpression().equals(indicator_symbol))
                return i;
        }
        return -1;
    }

    public int resolveTradingAdvisorID(String advisor_symbol)
    {
        for (int i=0;i<m_TradingAdvisers.length;i++)
        {
            if (m_TradingAdvisers[i].getExpression().equals(advisor_symbol))
                return i;
        }
        return -1;
    }

    /**
     * Because duplicate log symbols keep separate slots, only the first matching slot is ever
     * returned here.
     */
    public int resolveTradingLogID(String log_symbol)
    {
        for (int i=0;i<m_TradingLogs.length;i++)
        {
            if (m_TradingLogs[i].getExpression().equals(log_symbol))
                return i;
        }
        return -1;
    }

//
// Calculation Parameter Track for All Factories.
//

    public int readSolleRenValues(
        int tapeid,
        int typemask,
        int begin_epoch_time,
        int end_epoch_time,
        long[] data,
        int begin
        )
    {
        // tapeid is expected to come from resolveSolleRenID. Passing -1 or any index outside the
        // tape array throws.
        return m_QuoteTapes[tapeid].readValues(typemask, begin_epoch_time, end_epoch_time, data, begin);
    }

//
// Calculation Parameter Track for Parameter Expressions.
//

    public double[] getParameterValueAsReal()
    {
        return m_ParameterValueAsReal;
    }

    public int[] getParameterValueAsInt()
    {
        return m_ParameterValueAsInt;
    }

    public String[] getParameterValueAsString()
    {
        return m_ParameterValueAsString;
    }

//
// Calculation Parameter Track for QuoteStream Factories.
//

    public double[] getQuoteStreamValueAsReal()
    {
        // These getters hand out the live arrays that onQuoteTick rewrites on each tick. A
        // component that kept an index from a resolve call reads the current value at that index.
        return m_QuoteStreamValueAsReal;
    }

    public int[] getQuoteStreamValueAsInt()
    {
        return m_QuoteStreamValueAsInt;
    }

//
// Calculation Parameter Track for Indicator Factories.
//

    public double[] getIndicatorValueAsReal()
    {
        return m_IndicatorValueAsReal;
    }

    public int[] getIndicatorValueAsInt()
    {
        return m_IndicatorValueAsInt;
    }

//
// Calculation Parameter Track for TradingAdviser Factories.
//

    public double[] getTradingAdvisorValueAsReal()
    {
        return m_TradingAdviserValueAsReal;
    }

    public int[] getTradingAdvisorValueAsInt()
    {
        return m_TradingAdviserValueAsInt;
    }

//
// Calculation Parameter Track for TradingLog Factories.
//

    public double[] getTradingLogValueAsReal()
    {
        return m_TradingLogValueAsReal;
    }

    public int[] getTradingLogValueAsInt()
    {
        return m_TradingLogValueAsInt;
    }

//
// Event Handler for Tick Event.
//

    public void onQuoteTick(long tick)
    {
        // Save Trading Program State before any recalculation starts.
        // Value type 1 is integer, 2 is real.
        if (m_LastTick!=0)
        {
            // Logs are evaluated at the previous tick, before anything is recomputed. The saved
            // row therefore pairs the previous tick's log values with the decision the trader made
            // on that tick.
            for (int i=0;i<m_TradingLogs.length;i++)
            {
                if (m_TradingLogValueTypes[i] == OType.INT)
                    m_TradingLogValueAsInt[i] = m_TradingLogs[i].getValueAsInt(m_LastTick);
                else if (m_TradingLogValueTypes[i] == OType.REAL)
                    m_TradingLogValueAsReal[i] = m_TradingLogs[i].getValueAsReal(m_LastTick);
            }

            // Recording only happens from the second tick on, because the first tick has no
            // previous tick to pair with.
            if (m_SaveProgramState)
                saveTradingProgramState();
        }

        // Initialize internal state to support backtesting
        if (m_LoadPrecomputedValues)
            loadPrecomputedTradingProgramState();

        // Update value tracks with new prices.
        for (int i=0;i<m_QuoteTapes.length;i++)
        {
            // Processing runs bottom-up along the dependency chain that instantiate built: tapes,
            // streams, indicators, advisers, and finally the trader, so each layer is refreshed
            // before the layer that uses it.
            if (m_IsPrecomputedSolleRenValue[i] == false)
                m_QuoteTapes[i].onQuoteTick(tick);
        }

        // Recalculate Quote Stream Categories.
        for (int i=0;i<m_QuoteStreams.length;i++)
        {
            // For example, a slot typed OType.INT whose precomputed flag is true takes
            // m_PrecomputedQuoteStreamValueAsInt[i], and the live stream is not asked for that
            // tick.
            if (m_QuoteStreamValueTypes[i] == OType.INT)
                m_QuoteStreamValueAsInt[i] = m_IsPrecomputedQuoteStreamValue[i] ? m_PrecomputedQuoteStreamValueAsInt[i] : m_QuoteStreams[i].getValueAsInt(tick);
            else if (m_QuoteStreamValueTypes[i] == OType.REAL)
                m_QuoteStreamValueAsReal[i] = m_IsPrecomputedQuoteStreamValue[i] ? m_PrecomputedQuoteStreamValueAsReal[i] : m_QuoteStreams[i].getValueAsReal(tick);
        }

        // Recalculate Indicator Categories
        for (int i=0;i<m_Indicators.length;i++)
        {
            if (m_IndicatorValueTypes[i] == OType.INT)
                m_IndicatorValueAsInt[i] = m_IsPrecomputedIndicatorValue[i] ? m_PrecomputedIndicatorValueAsInt[i] : m_Indicators[i].getValueAsInt(tick);
            else if (m_IndicatorValueTypes[i] == OType.REAL)
                m_IndicatorValueAsReal[i] = m_IsPrecomputedIndicatorValue[i] ? m_PrecomputedIndicatorValueAsReal[i] : m_Indicators[i].getValueAsReal(tick);
        }

        // Recalculate TradingAdviser Categories
        for (int i=0;i<m_TradingAdvisers.length;i++)
        {
            // Advisers are computed after indicators within the same tick, and they use the same
            // choice between precomputed and live values.
            if (m_TradingAdviserValueTypes[i] == OType.INT)
                m_TradingAdviserValueAsInt[i] = m_IsPrecomputedTradingAdviserValue[i] ? m_PrecomputedTradingAdviserValueAsInt[i] : m_TradingAdvisers[i].getValueAsInt(tick);
            else if (m_TradingAdviserValueTypes[i] == OType.REAL)
                m_TradingAdviserValueAsReal[i] = m_IsPrecomputedTradingAdviserValue[i] ? m_PrecomputedTradingAdviserValueAsReal[i] : m_TradingAdvisers[i].getValueAsReal(tick);
        }

        // Reevaluate Position Holdings
        m_Trader.decideNewPositions(
            tick, 
            m_CurrentTradablePositions, 
            m_CurrentTradableAveragePrices, 
            m_PendingTradablePositionChanges, 
            m_PendingTradableLimitPrices,
            m_LatestTradablePositionChanges,
            m_LatestTradableLimitPrices
            );

        // This is stored last, so the next tick's log evaluation and recording refer to this tick.
        m_LastTick = tick;
    }

    /**
     * Compares the latest decision with what is pending for each tradable. For example, with
     * pending +5 at 10.0 and a latest decision of +3 at 10.0, the open order is cancelled.
     * onOrderCancelled then zeroes the pending pair, and the next pass sees +3 against 0 with no
     * order open, so it sends +3 at 10.0. If the latest decision had been 0 at 0, nothing would be
     * sent.
     */
    public void onExecuteChanges() throws Exception
    {
        for (int i=0;i<m_Tradables.length;i++)
        {
            if (m_LatestTradablePositionChanges[i]!=m_PendingTradablePositionChanges[i]
            ||  m_LatestTradableLimitPrices[i]!=m_PendingTradableLimitPrices[i])
            {
                switch (m_PendingOrders[i].m_Status)
                {
                    // No order is open, so the latest decision is sent as is.
                    case OOrder.STATUS_NULL:
                    createOrder(i, m_LatestTradablePositionChanges[i], m_LatestTradableLimitPrices[i]);
                    break;

                    // An order is open but no longer matches the decision, so it is cancelled
                    // first; a replacement is sent only on a later pass, after the cancellation is
                    // reported.
                    case OOrder.STATUS_PENDING:
                    cancelOrder(i);
                    break;

                    // Any other status, such as an order already being cancelled, waits for its
                    // callback.
                    default:
                    break;
                }
            }
        }
    }

    /**
     * The order object held in m_PendingOrders is reused rather than replaced. Its status is set
     * to 1 and its values become the pending ones before sending, so a later onExecuteChanges
     * cancels it only when the decision has changed since.
     */
    private void createOrder(int tradableid, int pos_change, double limit_price) throws Exception
    {
        OOrder order = m_PendingOrders[tradableid];
        order.m_Status = OOrder.STATUS_PENDING;
        // The tradable's expression must parse as an integer, because it is the id the account and
        // the callbacks match on. Otherwise NumberFormatException propagates out of
        // onExecuteChanges.
        order.m_TradableID = Integer.parseInt(m_Tradables[tradableid].getExpression());
        order.m_TradingProgramID = m_ID;
        order.m_Size = pos_change;
        order.m_LimitPrice = limit_price;
        // The pending pair is set to exactly what is sent, so later comparisons in
        // onExecuteChanges are made against the order that is outstanding.
        m_PendingTradablePositionChanges[tradableid] = pos_change;
        m_PendingTradableLimitPrices[tradableid] = limit_price;
        getTradingAccount().sendOrder(order);
    }

    private void cancelOrder(int tradableid) throws Exception
    {
        OOrder order = m_PendingOrders[tradableid];
        // The status changes before the request goes out, so until the cancellation is reported
        // onExecuteChanges falls into the default case and sends nothing more for this tradable.
        order.m_Status = OOrder.STATUS_BEING_CANCELLED;
        getTradingAccount().cancelOrder(m_PendingOrders[tradableid]);
    }

    public void onOrderCancelled(OOrder order)
    {
        int tradableid = indexOfTradable(order.m_TradableID);
        // Freeing the order lets the next onExecuteChanges create a new one.
        order.m_Status = OOrder.STATUS_NULL;
        // Only the pending pair is zeroed; the latest decision is kept, so if it is nonzero it is
        // sent again on the next pass.
        m_PendingTradablePositionChanges[tradableid] = 0;
        m_PendingTradableLimitPrices[tradableid] = 0;
    }

    /**
     * The fill carries out the pending position change, so it is zero afterwards. Any other value
     * is only reported, not corrected. The decision is carried out too: the trader decides again
     * from the position the account's holdings show at the next pass (update).
     */
    public void onOrderCompleted(OOrder order)
    {
        int tradableid = indexOfTradable(order.m_TradableID);
        order.m_Status = OOrder.STATUS_NULL;
        // For example, pending +5 and a fill of size 5 leave 0. A fill of size 3 would leave 2,
        // and the message is printed.
        m_PendingTradablePositionChanges[tradableid] -= order.m_Size;
        if (m_PendingTradablePositionChanges[tradableid]!=0)
            System.out.println("Internal error. Completed order with pending changes not fulfilled.");
        m_PendingTradableLimitPrices[tradableid] = 0;
        // The latest decision is zeroed as well, so the next onExecuteChanges finds latest and
        // pending both at zero and sends nothing until the trader writes a new decision.
        m_LatestTradablePositionChanges[tradableid] = 0;
        m_LatestTradableLimitPrices[tradableid] = 0;
    }

    /**
     * Position in the program's arrays of the tradable with this catalog id.
     */
    private int indexOfTradable(int tradableid)
    {
        int i = 0;
        // The id must belong to one of m_Tradables. If it does not, the scan runs past the end of
        // the array and throws. Each expression must also parse as an integer.
        while (Integer.parseInt(m_Tradables[i].getExpression()) != tradableid)
            i++;
        return i;
    }

    void allocateTradingProgramStateBuffer(int max_tick_count)
    {
        // One row holds every int-valued group that saveTradingProgramState writes, in the same
        // order. For example, 2 streams, 1 indicator, 1 adviser, 3 tradables and 1 log give
        // 2+1+1+3+3+3+1 = 14 slots, so a max_tick_count of 100 gives 1400 slots per tape.
        int rowsize =
            m_QuoteStreamValueAsInt.length +
            m_IndicatorValueAsInt.length +
            m_TradingAdviserValueAsInt.length +
            m_LatestTradablePositionChanges.length +
            m_PendingTradablePositionChanges.length +
            m_CurrentTradablePositions.length + 
            m_TradingLogValueAsInt.length;

        // The save tapes and the load tapes get the same size, because both follow the same row
        // layout.
        int bufsize = max_tick_count * rowsize;
        m_SaveTapeInt = new int[bufsize];
        m_SaveTapeReal = new double[bufsize];

        m_LoadTapeInt = new int[bufsize];
        m_LoadTapeReal = new double[bufsize];
    }

    void saveTradingProgramState()
    {
        // Recording stops once the cursor reaches the end of the tape.
        if (m_SavePos == m_SaveTapeInt.length)
        {
            System.out.println("Record too long.Stop recording.");
            return;
        }

        // The int and real arrays in each group share one length, so the cursor advances once for
        // both tapes and their offsets stay aligned.
        System.arraycopy(m_QuoteStreamValueAsInt, 0, m_SaveTapeInt, m_SavePos, m_QuoteStreamValueAsInt.length);
        System.arraycopy(m_QuoteStreamValueAsReal, 0, m_SaveTapeReal, m_SavePos, m_QuoteStreamValueAsReal.length);
        m_SavePos += m_QuoteStreamValueAsInt.length;

        System.arraycopy(m_IndicatorValueAsInt, 0, m_SaveTapeInt, m_SavePos, m_IndicatorValueAsInt.length);
        System.arraycopy(m_IndicatorValueAsReal, 0, m_SaveTapeReal, m_SavePos, m_IndicatorValueAsReal.length);
        m_SavePos += m_IndicatorValueAsInt.length;

        System.arraycopy(m_TradingAdviserValueAsInt, 0, m_SaveTapeInt, m_SavePos, m_TradingAdviserValueAsInt.length);
        System.arraycopy(m_TradingAdviserValueAsReal, 0, m_SaveTapeReal, m_SavePos, m_TradingAdviserValueAsReal.length);
        m_SavePos += m_TradingAdviserValueAsInt.length;

        // In each position group, the int tape holds sizes and the real tape holds the matching
        // limit or average prices.
        System.arraycopy(m_LatestTradablePositionChanges, 0, m_SaveTapeInt, m_SavePos, m_LatestTradablePositionChanges.length);
        System.arraycopy(m_LatestTradableLimitPrices, 0, m_SaveTapeReal, m_SavePos, m_LatestTradableLimitPrices.length);
        m_SavePos += m_LatestTradablePositionChanges.length;

        System.arraycopy(m_PendingTradablePositionChanges, 0, m_SaveTapeInt, m_SavePos, m_PendingTradablePositionChanges.length);
        System.arraycopy(m_PendingTradableLimitPrices, 0, m_SaveTapeReal, m_SavePos, m_PendingTradableLimitPrices.length);
        m_SavePos += m_PendingTradablePositionChanges.length;

        System.arraycopy(m_CurrentTradablePositions, 0, m_SaveTapeInt, m_SavePos, m_CurrentTradablePositions.length);
        System.arraycopy(m_CurrentTradableAveragePrices, 0, m_SaveTapeReal, m_SavePos, m_CurrentTradableAveragePrices.length);
        m_SavePos += m_CurrentTradablePositions.length;

        System.arraycopy(m_TradingLogValueAsInt, 0, m_SaveTapeInt, m_SavePos, m_TradingLogValueAsInt.length);
        System.arraycopy(m_TradingLogValueAsReal, 0, m_SaveTapeReal, m_SavePos, m_TradingLogValueAsReal.length);
        m_SavePos += m_TradingLogValueAsInt.length;
    }

    void loadPrecomputedTradingProgramState()
    {
        // Reading stops once the cursor reaches the end of the load tape.
        if (m_LoadPos == m_LoadTapeInt.length)
        {
            System.out.println("Record too long.Stop recording.");
            return;
        }

        // The first three blocks of each row are read in the order saveTradingProgramState wrote
        // them.
        System.arraycopy(m_LoadTapeInt, m_LoadPos, m_PrecomputedQuoteStreamValueAsInt, 0, m_PrecomputedQuoteStreamValueAsInt.length);
        System.arraycopy(m_LoadTapeReal, m_LoadPos, m_PrecomputedQuoteStreamValueAsReal, 0, m_PrecomputedQuoteStreamValueAsReal.length);
        m_LoadPos += m_PrecomputedQuoteStreamValueAsInt.length;

        System.arraycopy(m_LoadTapeInt, m_LoadPos, m_PrecomputedIndicatorValueAsInt, 0, m_PrecomputedIndicatorValueAsInt.length);
        System.arraycopy(m_LoadTapeReal, m_LoadPos, m_PrecomputedIndicatorValueAsReal, 0, m_PrecomputedIndicatorValueAsReal.length);
        m_LoadPos += m_PrecomputedIndicatorValueAsInt.length;

        System.arraycopy(m_LoadTapeInt, m_LoadPos, m_PrecomputedTradingAdviserValueAsInt, 0, m_PrecomputedTradingAdviserValueAsInt.length);
        System.arraycopy(m_LoadTapeReal, m_LoadPos, m_PrecomputedTradingAdviserValueAsReal, 0, m_PrecomputedTradingAdviserValueAsReal.length);
        m_LoadPos += m_PrecomputedTradingAdviserValueAsInt.length;

        // The remaining four blocks are skipped but still counted, so the cursor lands at the
        // start of the next row.
        m_LoadPos += m_LatestTradablePositionChanges.length;
        m_LoadPos += m_PendingTradablePositionChanges.length;
        m_LoadPos += m_CurrentTradablePositions.length;
        m_LoadPos += m_TradingLogValueAsInt.length;
    }

//
// Load and Save
//

@Override
public String getElementTag() throws Exception
{
    // This tag opens and closes the element in save.
    return "OTradingProgram";
}

/**
 * Calls instantiate first so that every array exists with the sizes from the specification, and
 * only then fills them from the child elements.
 */
@Override
public void load(XMLCursor element) throws Exception
{
    // Collect Special Attributes
    String id = element.getAttributeStringValue("ID");

    // init this.
    instantiate(id);

    // Load Child elements.
    XMLCursor child=element.getChild(0);
    // Walks the children in document order. Non-element nodes and unknown tags are skipped.
    while (!child.isNull())
    {
        if (child.isElement())
        {
            String tag = child.getElementNameString();
            if (tag.equals("ArrayParameters"))
                OXMLCollection.readArray(this, child, m_Parameters);
            else  
            if (tag.equals("ArrayTradables"))
                OXMLCollection.readArray(this, child, m_Tradables);
            else  
            if (tag.equals("ArrayQuoteTickers"))
                OXMLCollection.readArray(this, child, m_QuoteTickers);
            else  
            if (tag.equals("ArrayQuoteStreams"))
                OXMLCollection.readArray(this, child, m_QuoteStreams);
            else  
            if (tag.equals("ArrayQuoteTapes"))
                OXMLCollection.readArray(this, child, m_QuoteTapes);
            else  
            if (tag.equals("ArrayIndicators"))
                OXMLCollection.readArray(this, child, m_Indicators);
            else  
            if (tag.equals("ArrayTradingAdvisers"))
                OXMLCollection.readArray(this, child, m_TradingAdvisers);
            else  
            if (tag.equals("OTrader"))
                 m_Trader.load(child);
            else  
            if (tag.equals("ArrayTradingLogs"))
                OXMLCollection.readArray(this, child, m_TradingLogs);
            else  
            if (tag.equals("ArrayCurrentTradablePositions"))
            {
                // The loop is bounded by the array length, not the token count. Extra tokens are
                // ignored, and a list with fewer tokens than tradables throws.
                String[] szpos = StringUtil.tokenizeList(child.getElementStringValue(), ',');
                for (int i=0;i<m_CurrentTradablePositions.length;i++)
                    m_CurrentTradablePositions[i] = Integer.parseInt(szpos[i]); 
            }
            else  
            if (tag.equals("ArrayCurrentTradableAveragePrices"))
            {
                String[] szpos = StringUtil.tokenizeList(child.getElementStringValue(), ',');
                for (int i=0;i<m_CurrentTradableAveragePrices.length;i++)
                    m_CurrentTradableAveragePrices[i] = Double.parseDouble(szpos[i]); 
            }
            else  
            if (tag.equals("ArrayPendingTradablePositionChanges"))
            {
                String[] szpos = StringUtil.tokenizeList(child.getElementStringValue(), ',');
                for (int i=0;i<m_PendingTradablePositionChanges.length;i++)
                    m_PendingTradablePositionChanges[i] = Integer.parseInt(szpos[i]); 
            }
            else  
            if (tag.equals("ArrayPendingTradableLimitPrices"))
            {
                String[] szpos = StringUtil.tokenizeList(child.getElementStringValue(), ',');
                for (int i=0;i<m_PendingTradableLimitPrices.length;i++)
                    m_PendingTradableLimitPrices[i] = Double.parseDouble(szpos[i]); 
            }
        }
        child.gotoNextSibling();
    }
}

@Override
public void save(Writer writer) throws Exception
{
    // Save start tag and special attributes.
    writer.write("<"+getElementTag());
    // load reads this ID attribute back and passes it to instantiate.
    writer.write(" ID=\""+m_ID+"\">");

    // Save Common Element
    OXMLCollection.writeArray(m_Parameters, "ArrayParameters", writer);
    OXMLCollection.writeArray(m_Tradables, "ArrayTradables", writer);
    OXMLCollection.writeArray(m_QuoteTickers, "ArrayQuoteTickers", writer);
    OXMLCollection.writeArray(m_QuoteStreams, "ArrayQuoteStreams", writer);
    OXMLCollection.writeArray(m_QuoteTapes, "ArrayQuoteTapes", writer);
    OXMLCollection.writeArray(m_Indicators, "ArrayIndicators", writer);
    OXMLCollection.writeArray(m_TradingAdvisers, "ArrayTradingAdvisers", writer);
    // The trader writes its own element, and load hands the OTrader child back to m_Trader.load.
    m_Trader.save(writer) ;
    OXMLCollection.writeArray(m_TradingLogs, "ArrayTradingLogs", writer);
    // These comma lists are read back in load by StringUtil.tokenizeList.
    writer.write("<ArrayCurrentTradablePositions>" + StringUtil.createList(m_CurrentTradablePositions, ',') + "</ArrayCurrentTradablePositions>");
    writer.write("<ArrayCurrentTradableAveragePrices>" + StringUtil.createList(m_CurrentTradableAveragePrices, ',') + "</ArrayCurrentTradableAveragePrices>");        
    writer.write("<ArrayPendingTradablePositionChanges>" + StringUtil.createList(m_PendingTradablePositionChanges, ',') + "</ArrayPendingTradablePositionChanges>");
    writer.write("<ArrayPendingTradableLimitPrices>" + StringUtil.createList(m_PendingTradableLimitPrices, ',') + "</ArrayPendingTradableLimitPrices>");

    // Save end tag.
    writer.write("</"+getElementTag()+">");
}

@Override
public IXMLEntity createChild(String tag) throws Exception
{
    // This returns null, because load reads every child itself by tag.
    return null;
}

   /**
    * Each ticker pushes its quotes into this program, after the positions are read from the
    * account's holdings, where fills show; then the trader's decisions go out as orders.
    */
   public void update() throws Exception
   {
       // For each tradable, every holding with the same integer id is copied in, and the last
       // match wins. A tradable with no holding keeps its previous position.
       OHolding[] holdings = getTradingAccount().listHoldings();
       for (int i=0;i<m_Tradables.length;i++)
           for (int j=0;j<holdings.length;j++)
               if (holdings[j].m_TradableID == Integer.parseInt(m_Tradables[i].getExpression()))
               {
                   // The cast narrows the holding's position to int.
                   m_CurrentTradablePositions[i] = (int)holdings[j].m_Position;
                   m_CurrentTradableAveragePrices[i] = holdings[j].m_AveragePrice;
               }
       // Quotes are delivered only after the positions are refreshed, so the trader decides from
       // the account's current holdings.
       for (int i=0;i<m_QuoteTickers.length;i++)
           m_QuoteTickers[i].deliverQuotes(this);
       // Orders go out only after every ticker has delivered, so they reflect the latest decision.
       onExecuteChanges();
   }
}
