package com.brabelia.test_bravevia;

/**
 * Only testSelector and testTransformer are declared. Both have empty bodies and return at once
 * without throwing. The notes group the cases by area.
 */
public class BraveViaAPI {
  //-------------------------------
  //BraveVia deployment test configDefaultValues
  // browse Web UI
  // browse desktop UI
  // browse mobile UI
  // browse live CD UI
  // saved search form
  
          
  //-------------------------------
  //Back end programming lib does language api compliant     
  
  //-------------------------------
  //BraveVia deployment test back end api fact definition read
  // quick fact property contain fail
  // quick fact property uncontain ok
  // uncontain validate type mismatch
  // uncontain validate column mismatch
  // column contain validate ok
      
  //-------------------------------
  //BraveVia deployment test build
  // query pe build good config
  // query pe build bad config     
  // query iis build good config
  // query iis build bad config     
  // query apache build good config
  // query apache build bad config     
          
  //-------------------------------
  //BraveVia deployment test build code intrusive
  // query pe build good config
  // query pe build bad config     
  // query iis build good config
  // query iis build bad config     
  // query apache build good config
  // query apache build bad config   
  
  //-------------------------------
  //BraveVia deployment test config spec and mro
  // query selector and trasnformer good config
  // query selector and trasnformer bad config spec
  // query selector and trasnformer bad config mro
  
  
  //-------------------------------
  //BraveVia deployment test data source crawl
  // query selector and trasnformer good config ftp 
  // query selector and trasnformer bad config ftp
  // query selector and trasnformer good config xml 
  // query selector and trasnformer bad config xml
  // query selector and trasnformer good config csv 
  // query selector and trasnformer bad config csv 
  // query selector and trasnformer good config excel
  // query selector and trasnformer bad config excel  
  
  //-------------------------------
  //BraveVia deployment test storage memory cloud user guilty utizized query count 
  
  //-------------------------------
  //BraveVia deployment test storage memory cloud transform count
  
  
  //-------------------------------
  //BraveVia deployment test storage disk cloud user guilty utizized query count 
  
  //-------------------------------
  //BraveVia deployment test storage disk cloud transform count  
  
  // get local ip address
  // may be on multiple directions single direction loop back
  
  // get remote ip address
  // get node type
  // get node id
  
  // apply to localspot
  // apply to cluster acess specfic clust
  
  // shutdown from ui
  // shutdown from commangd line

			
  //---------------------------
  //define good date model using modelModuleConfig
  //define bad date model using modelModuleConfig
  //define good column
  //defone bad column
  //instance model using modelBuilder 
  //list boolean model using execution agent worker
  //list string regular expression match model using execution agent worker
  //list number range model using execution agent worker
  //list date time range model using execution agent worker

    public void testSelector() throws Exception{

    }

    /**
     * The empty body means no transformer case runs yet.
     */
    public void testTransformer() throws Exception{

    }

}
