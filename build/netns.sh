#!/bin/sh
# Run inside `unshare -n`: a network namespace that reaches nothing but itself. Loopback carries
# multicast (224.0.0.0/4) and broadcast (255.255.255.255); d0, one end of a veth pair whose
# other end stays in the namespace, gives JmDNS a non-loopback address. Then runs the command.
set -e
ip link set lo up
ip link set lo multicast on
ip route add 224.0.0.0/4 dev lo
ip route add broadcast 255.255.255.255 dev lo table local
ip link add d0 type veth peer name d1
ip addr add 10.77.0.2/24 dev d0
ip link set d1 up
ip link set d0 up
exec "$@"
