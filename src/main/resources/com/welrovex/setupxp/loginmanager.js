// The browser's part of the login manager (security.OLoginManagerPage). A request goes into the
// hidden frame "loginmanager"; its answer leads the frame to xddejs.html beside this page, which
// calls back this page. Numbers are hex. The private key travels encrypted with the password:
// AES-128 blocks (security.Rijndael_Algorithm) under the password's UTF-8 bytes repeated to 16
// bytes (security.OCipher.makeKeyMaterial).

var user, password;

function submitToLoginManager(args)
{
	var form = document.getElementById('loginmanager-request');
	if(form == null)
	{
		form = document.createElement('form');
		form.id = 'loginmanager-request';
		form.action = '/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage';
		form.target = 'loginmanager';
		document.body.appendChild(form);
	}
	form.innerHTML = '';
	for(var name in args)
	{
		var input = document.createElement('input');
		input.type = 'hidden';
		input.name = name;
		input.value = args[name];
		form.appendChild(input);
	}
	form.submit();
}

function showFailure(text)
{
	document.getElementById('status').textContent = text;
}

var SBOX = [], INV_SBOX = [];

function xtime(a)
{
	return ((a << 1) ^ (a & 0x80 ? 0x1b : 0)) & 0xff;
}

function gmul(a, b)
{
	var r = 0;
	for(; b; b >>= 1, a = xtime(a))
		if(b & 1) r ^= a;
	return r;
}

for(var a = 0; a < 256; a++)
{
	var inv = 0, s;
	if(a) for(inv = 1; gmul(a, inv) != 1; inv++);
	s = inv;
	for(var k = 1; k < 5; k++) s ^= ((inv << k) | (inv >> (8 - k))) & 0xff;
	SBOX[a] = s ^ 0x63;
	INV_SBOX[s ^ 0x63] = a;
}

function passwordKey(password)
{
	var bytes = unescape(encodeURIComponent(password)), w = [], rcon = 1;
	for(var i = 0; i < 16; i++) w[i] = bytes.charCodeAt(i % bytes.length);
	for(var i = 16; i < 176; i += 4)
	{
		var t = w.slice(i - 4, i);
		if(i % 16 == 0)
		{
			t = [SBOX[t[1]] ^ rcon, SBOX[t[2]], SBOX[t[3]], SBOX[t[0]]];
			rcon = xtime(rcon);
		}
		for(var j = 0; j < 4; j++) w[i + j] = w[i - 16 + j] ^ t[j];
	}
	return w;
}

function addRoundKey(s, w, round)
{
	var t = [];
	for(var i = 0; i < 16; i++) t[i] = s[i] ^ w[16 * round + i];
	return t;
}

function mixColumns(s, m)
{
	var t = [];
	for(var c = 0; c < 4; c++)
		for(var r = 0; r < 4; r++)
		{
			t[r + 4 * c] = 0;
			for(var k = 0; k < 4; k++) t[r + 4 * c] ^= gmul(m[(k - r + 4) % 4], s[k + 4 * c]);
		}
	return t;
}

function aesBlock(block, w, decrypt)
{
	var s = addRoundKey(block, w, decrypt ? 10 : 0);
	for(var round = 1; round <= 10; round++)
	{
		var key = decrypt ? 10 - round : round, t = [];
		for(var c = 0; c < 4; c++)
			for(var r = 0; r < 4; r++)
				t[r + 4 * c] = (decrypt ? INV_SBOX : SBOX)[s[r + 4 * ((c + (decrypt ? 4 - r : r)) % 4)]];
		if(decrypt) t = addRoundKey(t, w, key);
		if(round < 10) t = mixColumns(t, decrypt ? [14, 11, 13, 9] : [2, 3, 1, 1]);
		s = decrypt ? t : addRoundKey(t, w, key);
	}
	return s;
}

// the key's hex digits, zero-padded in front to whole 16-byte blocks, each block ciphered alone
function cipherKey(hex, password, decrypt)
{
	var w = passwordKey(password), out = '';
	while(hex.length % 32) hex = '0' + hex;
	for(var i = 0; i < hex.length; i += 32)
	{
		var block = [];
		for(var j = 0; j < 16; j++) block[j] = parseInt(hex.substr(i + 2 * j, 2), 16);
		block = aesBlock(block, w, decrypt);
		for(var j = 0; j < 16; j++) out += (block[j] < 16 ? '0' : '') + block[j].toString(16);
	}
	return out;
}

// RSA with the private exponent: the challenge, read as hex, signed as security.RSA.decrypt does
function signChallenge(challenge, pub, prv)
{
	var m = BigInt('0x' + pub), b = BigInt('0x' + challenge) % m, e = BigInt('0x' + prv), r = 1n;
	for(; e > 0n; e >>= 1n, b = b * b % m)
		if(e & 1n) r = r * b % m;
	return r.toString(16);
}
