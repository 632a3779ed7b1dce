// Page navigation for the slide pages written by OProgramRenderer. Each page sets g_NextPageURL,
// g_PrevPageURL and g_ItemType and defines onPageClick() before its body loads.
function onBodyLoad()
{
	document.onkeydown = function(e)
	{
		if (e.keyCode == 39 || e.keyCode == 34) nextPage();
		else if (e.keyCode == 37 || e.keyCode == 33) prevPage();
	};
	if (g_ItemType == "video")
		document.getElementById("TheVideo").onended = nextPage;
}

function nextPage()
{
	document.location.href = g_NextPageURL;
}

function prevPage()
{
	document.location.href = g_PrevPageURL;
}
