#!/bin/bash
# natnet.sh up|down P: network namespaces Pgw (gateway), Pa and Pb (peers), each peer behind its
# router (Pra, Prb) that NATs UDP to ports handed out in order, as the peer sessions expect.
# Gateway 10.231.1.1 (from Pa's side) and 10.231.2.1 (from Pb's side).
set -e
P=$2
if [ "$1" = down ]; then
  for n in gw ra rb a b; do ip netns del $P$n 2>/dev/null || true; done
  exit 0
fi
for n in gw ra rb a b; do ip netns add $P$n; ip netns exec $P$n ip link set lo up; done
link() {
  ip link add $P$3 type veth peer name $P$4
  ip link set $P$3 netns $P$1; ip link set $P$4 netns $P$2
  ip netns exec $P$1 ip addr add $5 dev $P$3; ip netns exec $P$2 ip addr add $6 dev $P$4
  ip netns exec $P$1 ip link set $P$3 up; ip netns exec $P$2 ip link set $P$4 up
}
link a ra a0 ai 10.231.10.2/24 10.231.10.1/24
link ra gw ao ga 10.231.1.2/24 10.231.1.1/24
link rb gw bo gb 10.231.2.2/24 10.231.2.1/24
link b rb b0 bi 10.231.20.2/24 10.231.20.1/24
ip netns exec ${P}a ip route add default via 10.231.10.1
ip netns exec ${P}b ip route add default via 10.231.20.1
ip netns exec ${P}ra ip route add default via 10.231.1.1
ip netns exec ${P}rb ip route add default via 10.231.2.1
PORTS=$(for i in $(seq 0 999); do echo -n "$i : $((40000+i)), "; done)
for r in "ra ao 10.231.1.2" "rb bo 10.231.2.2"; do
  set -- $r
  ip netns exec $P$1 sysctl -qw net.ipv4.ip_forward=1
  ip netns exec $P$1 nft -f - <<NFT
table ip nat {
  chain postrouting {
    type nat hook postrouting priority 100;
    oifname "$P$2" meta l4proto udp snat to $3 : numgen inc mod 1000 map { ${PORTS%, } }
    oifname "$P$2" masquerade
  }
}
table ip filter {
  chain input {
    type filter hook input priority 0;
    ip protocol udp ct state new drop
  }
}
NFT
done
ip netns exec ${P}gw sysctl -qw net.ipv4.ip_forward=1
